/*
 * Serializable draw result; time and number both stay unparsed strings.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class DrawResultDto(
    val time: String,
    val number: String,
)
