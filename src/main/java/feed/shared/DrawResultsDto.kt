/*
 * Wraps a list of draw results for serialization as one object.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class DrawResultsDto(
    val entries: List<DrawResultDto>,
)
