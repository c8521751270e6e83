/*
 * Serializable data holding a single mac string, which is required because it has no default.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class ProveResponse(
    val mac: String,
)
