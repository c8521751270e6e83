/*
 * Removes screens from the Screens tab through a confirm dialog, covering a normal removal and a
 * race where the screen comes online between opening the dialog and confirming.
 */
package feed.admin

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class RemoveScreenTest : AppTest() {
    /**
     * Matches only inside the dialog, because each row's own button carries the same label.
     */
    private fun confirm(action: String) = compose.onNode(hasText(action) and hasAnyAncestor(isDialog())).performClick()

    @Test fun removesAnOfflineScreenAfterConfirmAndRefusesOneThatCameOnline() {
        signIn()
        launch().use {
            tab("Screens")
            waitFor("Lobby TV")
            scrollTo("Back office")
            // Offered for the two offline screens only.
            compose.onAllNodesWithText("Remove").assertCountEquals(2)
            // The first offered button belongs to Reception, which is screen 3.
            compose.onAllNodesWithText("Remove")[0].performClick()
            compose.onNodeWithText("Remove Reception from the list?", substring = true).assertExists()
            confirm("Remove")
            waitUntil { compose.onAllNodesWithText("Reception").fetchSemanticsNodes().isEmpty() }
            // Screen 3 is gone at the server; the blocked screen 5 is still listed there.
            assertEquals(listOf(1L, 2L, 4L, 5L), runBlocking { graph.api.screens().map { it.id } })

            scrollTo("Back office")
            compose.onAllNodesWithText("Remove")[0].performClick()
            // Screen 4 goes online after the dialog opened, so the confirmed removal meets the
            // server's conflict refusal.
            server.updateScreen(4) { it.copy(online = true) }
            confirm("Remove")
            waitForInList("Can't remove – that screen just came online.")
        }
    }
}
