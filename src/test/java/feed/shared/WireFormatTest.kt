/*
 * Checks the JSON wire format through feedJson: each client and server message carries a "type"
 * tag and round-trips, unknown keys are ignored, and DTOs fail when a required field is missing.
 */
package feed.shared

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WireFormatTest {
    @Test fun messagesCarryTheirTypeTags() {
        val ack: ClientMessage = ClientMessage.Ack(7)
        // Serialized as ClientMessage, the ack gets its "type" tag first.
        assertEquals("""{"type":"ack","notificationId":7}""", feedJson.encodeToString(ack))
        val status: ClientMessage = ClientMessage.Status(currentClip = "a.mp4", appVersion = "2.4.0")
        assertEquals(status, feedJson.decodeFromString<ClientMessage>(feedJson.encodeToString(status)))
        // An unknown "extra" key is ignored when decoding.
        assertEquals(ack, feedJson.decodeFromString<ClientMessage>("""{"type":"ack","notificationId":7,"extra":1}"""))

        val messages = listOf<ServerMessage>(
            ServerMessage.Notification(1, "Hello", 60, 1000, 2000, "text"),
            ServerMessage.DrawResults(listOf(DrawResultDto("09:00", "123"))),
            ServerMessage.ServerTime(1234),
        )
        // Reads the tag value that follows "type":" in each encoded message.
        val tags = messages.map { feedJson.encodeToString(it).substringAfter("\"type\":\"").substringBefore('"') }
        assertEquals(listOf("notification", "draw_results", "server_time"), tags)
        messages.forEach { assertEquals(it, feedJson.decodeFromString<ServerMessage>(feedJson.encodeToString(it))) }
    }

    @Test fun aDtoMissingARequiredFieldFails() {
        val summary = NotificationSummaryDto(1, "Hi", 60, 1, 2, true, 1, 2, 1, 0, 1)
        assertEquals(summary, feedJson.decodeFromString<NotificationSummaryDto>(feedJson.encodeToString(summary)))
        assertThrows(SerializationException::class.java) {
            // Dropping the "total" field must fail, since it has no default.
            feedJson.decodeFromString<NotificationSummaryDto>(feedJson.encodeToString(summary).replace("\"total\":2,", ""))
        }
        // An empty object lacks DrawResultsDto's required fields.
        assertThrows(SerializationException::class.java) { feedJson.decodeFromString<DrawResultsDto>("{}") }
    }
}
