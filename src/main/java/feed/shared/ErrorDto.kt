/*
 * Serialized error body carrying a single error message string.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDto(
    val error: String,
)
