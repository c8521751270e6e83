/*
 * Serializable per-screen delivery record; both timestamps may be omitted from input and then
 * decode as null.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryDto(
    val screenId: Long,
    val screenName: String,
    val status: DeliveryStatus,
    val receivedAt: Long? = null,
    val lastSeenAt: Long? = null,
    val late: Boolean,
)
