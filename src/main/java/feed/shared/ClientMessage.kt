/*
 * Declares the two ClientMessage kinds, which kotlinx.serialization encodes polymorphically, using
 * each SerialName as the type tag.
 */
package feed.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ClientMessage {
    @Serializable @SerialName("ack"   ) data class Ack   (val notificationId: Long) : ClientMessage
    /**
     * Every field defaults to null, so a status may carry any subset, and a missing key decodes as
     * null.
     */
    @Serializable @SerialName("status") data class Status(
        val currentClip: String? = null,
        val appVersion: String? = null,
        val device: String? = null,
        val lastError: String? = null,
        val deviceId: String? = null,
    ) : ClientMessage
}
