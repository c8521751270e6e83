/*
 * Serializable enrollment payload; device and appVersion default to empty strings when absent.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class EnrollRequest(
    val enrollKey: String,
    val deviceId: String,
    val device: String = "",
    val appVersion: String = "",
)
