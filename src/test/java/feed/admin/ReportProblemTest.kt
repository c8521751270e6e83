/*
 * Sends problem reports from the ≡ menu dialog and checks what the server received: the typed
 * message, plus a detail that starts with the message, then LOG_SEPARATOR, then the app's log. A
 * stopped server shows a failure text in the dialog. A separate check runs ReportViewModel alone
 * to show that cancelling a send in flight clears its sending flag.
 */
package feed.admin

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import feed.common.LOG_SEPARATOR
import feed.admin.ui.report.ReportViewModel
import feed.shared.ReportKind
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportProblemTest : AppTest() {
    /**
     * Opens the dialog from the menu, types the text, and presses the dialog's Send, not the tab
     * of the same name.
     */
    private fun report(text: String) {
        compose.onNodeWithText("≡").performClick()
        compose.onNodeWithText("Report a problem").performClick()
        compose.onNodeWithText("What went wrong?").performTextInput(text)
        compose.onNode(hasText("Send") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test fun sendsAUserReportWithTheLogAndShowsTheFailure() {
        signIn()
        launch().use {
            waitFor("New notification")
            report("Ticker shows yesterday's draws")
            waitFor("Report sent")
            // Exactly one report must exist under these filters, the one just sent.
            val sent = runBlocking { graph.api.reports(null, "admin", null) }.items.single()
            assertEquals(ReportKind.user_report, sent.kind)
            assertEquals("Ticker shows yesterday's draws", sent.message)
            assertTrue(sent.detail.startsWith("Ticker shows yesterday's draws$LOG_SEPARATOR"))
            // The attached log includes the sign-in line written by signIn().
            assertTrue(sent.detail.contains("auth sign-in ok"))
            compose.onNodeWithText("OK").performClick()

            // The same dialog flow now fails, and the dialog offers a retry text instead of
            // closing.
            server.stop()
            report("Second try")
            waitFor("Couldn't send – try again")
        }
    }

    // The dialog's scope cancels a send in flight when it leaves composition (dismiss, rotation).
    @Test fun aCancelledSendLeavesTheFormSendable() = runBlocking {
        // The send function suspends until cancelled, so the send stays in flight until
        // cancelAndJoin().
        val vm = ReportViewModel { awaitCancellation() }
        val send = launch { vm.send() }
        // Lets the send coroutine start and set sending before it is cancelled; without this it
        // could be cancelled before running.
        yield()
        send.cancelAndJoin()
        assertFalse(vm.state.value.sending)
    }
}
