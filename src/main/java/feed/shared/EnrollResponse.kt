/*
 * Serializable enrollment reply carrying a device token, screen id and name.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class EnrollResponse(
    val deviceToken: String,
    val screenId: Long,
    val name: String,
)
