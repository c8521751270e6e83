/*
 * Serializable single-field payload that carries only a name string.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class RenameScreenRequest(
    val name: String,
)
