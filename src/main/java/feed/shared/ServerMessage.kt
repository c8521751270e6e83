/*
 * Defines a closed set of serializable message variants, and kotlinx.serialization tags each one
 * with a class discriminator holding its SerialName, so changing a SerialName changes the wire
 * format.
 */
package feed.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    @Serializable @SerialName("playlist_changed")
    data class PlaylistChanged(val version: String) : ServerMessage

    /**
     * Because kind defaults to null, input without a kind field still decodes.
     */
    @Serializable @SerialName("notification")
    data class Notification(
        val id: Long,
        val text: String,
        val displaySeconds: Int,
        val publishedAt: Long,
        val expiresAt: Long,
        val kind: String? = null,
    ) : ServerMessage

    @Serializable @SerialName("draw_results")
    data class DrawResults(val entries: List<DrawResultDto>) : ServerMessage

    /**
     * A server-clock reading in milliseconds.
     */
    @Serializable @SerialName("server_time")
    data class ServerTime(val nowMs: Long) : ServerMessage
}
