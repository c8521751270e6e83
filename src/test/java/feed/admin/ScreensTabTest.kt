/*
 * Checks the Screens tab's rows against server state: status text, a recent-error badge, offline
 * wording, and hiding the blocked screen. It also renames screen 1 through the dialog, where a
 * blank name sends nothing, leaves the name as it was and shows no error.
 */
package feed.admin

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ScreensTabTest : AppTest() {
    /**
     * Reads the name through the API, so the assertion sees the server's copy rather than the list
     * on screen.
     */
    private fun nameAtServer(id: Long) = runBlocking { graph.api.screens().first { it.id == id }.name }

    @Test fun listsActiveScreensAndRenamesThroughTheDialog() {
        // Stamps a fresh error on screen 2 before sign-in, so exactly one row carries the badge.
        server.updateScreen(2) { it.copy(lastErrorAt = System.currentTimeMillis()) }
        signIn()
        launch().use {
            tab("Screens")
            waitFor("Lobby TV")
            // An online row reads state, current clip and app version, joined by dots.
            compose.onNodeWithText("Online · playing winter-promo.mp4 · v2.4.0").assertExists()
            compose.onAllNodesWithText("Recent error").assertCountEquals(1)
            scrollTo("Offline · last seen", substring = true)
            scrollTo("Offline · never connected")
            // Screen 5 is blocked, so it has no row.
            compose.onNodeWithText("Loading bay").assertDoesNotExist()
            scrollTo("Lobby TV")

            // The first Rename button is Lobby TV's, which is screen 1.
            compose.onAllNodesWithText("Rename")[0].performClick()
            compose.onNodeWithText("Name").performTextReplacement("Front desk")
            compose.onNodeWithText("OK").performClick()
            waitFor("Front desk")
            assertEquals("Front desk", nameAtServer(1))

            compose.onAllNodesWithText("Rename")[0].performClick()
            // Whitespace only: the dialog accepts OK but no rename reaches the server.
            compose.onNodeWithText("Name").performTextReplacement("   ")
            compose.onNodeWithText("OK").performClick()
            // Lets any pending work settle before asserting that nothing changed.
            compose.waitForIdle()
            compose.onNodeWithText("Front desk").assertExists()
            compose.onNodeWithText("Couldn't rename screen. Please try again.").assertDoesNotExist()
            assertEquals("Front desk", nameAtServer(1))
        }
    }
}
