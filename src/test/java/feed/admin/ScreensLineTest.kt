/*
 * Checks the summary line on the Send screen: it counts online screens among active ones and
 * follows server changes without user action. When the server stops, it shows an error with Retry,
 * and its View and Results links open the screens list and past draws.
 */
package feed.admin

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class ScreensLineTest : AppTest() {
    @Test fun countsActiveScreensFollowsTheServerAndOffersRetry() {
        signIn()
        launch().use {
            // Screens 1 and 2 of the active 1-4 are online; blocked screen 5 is not counted.
            waitFor("2 of 4 screens online now")
            // A third screen goes online at the server; the line catches up with no input from the
            // test.
            server.updateScreen(3) { it.copy(online = true) }
            waitFor("3 of 4 screens online now")

            // Stopping the server turns the count into an error with a Retry action.
            server.stop()
            waitFor("Can't reach server")
            compose.onNodeWithText("Retry").assertExists()
        }
    }

    @Test fun viewAndResultsOpenTheirScreens() {
        signIn()
        launch().use {
            waitFor("2 of 4 screens online now")
            // View leads to the screens list, whose first entry is Lobby TV.
            compose.onNodeWithText("View").performClick()
            waitFor("Lobby TV")
            tab("Send")
            waitFor("Results")
            compose.onNodeWithText("Results").performClick()
            waitFor("Past draws")
        }
    }
}
