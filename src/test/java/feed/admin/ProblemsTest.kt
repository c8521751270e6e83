/*
 * Checks both ways into the problem reports: a screen row's Problems button lists only that
 * screen's reports, and the ≡ menu lists every screen's reports. Each entry hides its detail text
 * until it is clicked.
 */
package feed.admin

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class ProblemsTest : AppTest() {
    @Test fun oneScreensReportsFromItsRowAllFromTheMenu() {
        signIn()
        launch().use {
            tab("Screens")
            waitFor("Canteen")
            scrollTo("Canteen")
            // Uses the second "Problems" node, which the test treats as Canteen's row button.
            compose.onAllNodesWithText("Problems")[1].performClick()
            waitFor("Problems of this screen")
            waitFor("Player stalled")
            compose.onNodeWithText("Network lost").assertExists()
            // OutOfMemoryError belongs to a different screen, so it must be absent from this
            // screen's list.
            compose.onNodeWithText("OutOfMemoryError").assertDoesNotExist()
            compose.onNodeWithText("decoder timeout", substring = true).assertDoesNotExist()
            // Expanding the entry reveals its detail line, which was absent a moment ago.
            compose.onNodeWithText("Player stalled").performClick()
            compose.onNodeWithText("decoder timeout after 8 s on menu-loop.mp4").assertExists()

            // Back returns to the screens list, which is why Lobby TV appears next.
            compose.onNodeWithText("← Back to Logs").performClick()
            waitFor("Lobby TV")
            tab("Send")
            compose.onNodeWithText("≡").performClick()
            compose.onNodeWithText("Problems").performClick()
            waitFor("All problems")
            waitFor("OutOfMemoryError")
            // The all-problems view holds both screens' entries, Canteen's included.
            compose.onNodeWithText("Player stalled").assertExists()
        }
    }
}
