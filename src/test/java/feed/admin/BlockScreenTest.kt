/*
 * Drives blocking and then unblocking one screen through the UI, and after each step checks both
 * the blocked count on screen and the server's own list.
 */
package feed.admin

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BlockScreenTest : AppTest() {
    private fun blockedAtServer() = runBlocking { graph.api.screens().filter { it.blocked }.map { it.name } }

    @Test fun blockMovesTheScreenUnderBlockedAndUnblockBringsItBack() {
        signIn()
        launch().use {
            tab("Screens")
            waitFor("Lobby TV")
            scrollTo("Blocked (1) ▼")
            scrollTo("Lobby TV")
            compose.onAllNodesWithText("Block")[0].performClick()
            compose.onNodeWithText("Block Lobby TV?", substring = true).assertExists()
            // The dialog's confirm button also reads Block, so the match is limited to nodes
            // inside the dialog.
            compose.onNode(hasText("Block") and hasAnyAncestor(isDialog())).performClick()
            // With the blocked section closed, the blocked screen's name leaves the screen
            // entirely.
            waitUntil { compose.onAllNodesWithText("Lobby TV").fetchSemanticsNodes().isEmpty() }
            scrollTo("Blocked (2) ▼")
            // Loading bay was blocked before the test, as the earlier Blocked (1) shows.
            assertEquals(listOf("Lobby TV", "Loading bay"), blockedAtServer())

            compose.onNodeWithText("Blocked (2) ▼").performClick()
            scrollTo("Unblock")
            compose.onAllNodesWithText("Unblock")[0].performClick()
            waitForInList("Blocked (1) ▲")
            scrollTo("Unblocked – the TV will rejoin within 5 minutes")
            scrollTo("Lobby TV")
            assertEquals(listOf("Loading bay"), blockedAtServer())
        }
    }
}
