/*
 * Serializable data holding a key id, a nonce and a base, all strings, with no defaults.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class ProveRequest(
    val keyId: String,
    val nonce: String,
    val base: String,
)
