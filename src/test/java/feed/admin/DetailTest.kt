/*
 * Checks the notification detail against a server whose clock the test sets: through the UI after
 * the live window has passed, and through DetailViewModel directly while the window is still open.
 */
package feed.admin

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import feed.admin.ui.detail.DetailViewModel
import feed.shared.Rules
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The server reads its time from now, so moving now moves the server's clock.
 */
class DetailTest : AppTest(clock = { DetailTest.now }) {
    @Test fun tilesAndOneRowPerScreenFollowTheDeliveries() {
        signIn()
        runBlocking { graph.api.publish("Wet floor in the lobby", 60, "text") }
        server.updateScreen(3) { it.copy(online = true) }
        // Moves the clock past the live window, so screens that got nothing count as missed rather
        // than waiting.
        now += Rules.LIVE_WINDOW_MS
        launch().use {
            tab("History")
            waitFor("Wet floor in the lobby")
            compose.onNodeWithText("Wet floor in the lobby").performClick()
            waitFor("Online at send")
            // Screens 1-3 received (3 after it came online), screen 4 never did and the window closed:
            // the tiles read Received 3, Missed 1, Online at send 2.
            listOf("3", "1", "2").forEach { compose.onNodeWithText(it).assertExists() }
            compose.onNodeWithText("Missed · never connected").assertExists()
            compose.onNodeWithText("Lobby TV").assertExists()
            compose.onNodeWithText("Reception").assertExists()
        }
    }

    @Test fun waitingWhileLiveAndAnUnknownIdIsNotFound() {
        signIn()
        val id = runBlocking { graph.api.publish("Lunch is served", 60, "text").id }
        val vm = DetailViewModel(graph.api, id)
        runBlocking { vm.refresh() }
        // Inside the window nothing is missed yet: two screens received and two wait, matching the
        // two that were online at publish.
        assertEquals(listOf("received", "received", "waiting", "waiting"), vm.state.value.deliveries.map { it.status.name })
        assertEquals(2, vm.state.value.summary?.onlineAtPublish)

        val missing = DetailViewModel(graph.api, id + 100)
        runBlocking { missing.refresh() }
        // An id 100 past the new one is taken to be unknown to the server.
        assertEquals("Notification not found", missing.state.value.error)
    }

    companion object {
        var now = 1_800_000_000_000L
    }
}
