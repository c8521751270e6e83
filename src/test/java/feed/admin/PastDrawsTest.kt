/*
 * Covers the past-draws editor through the UI and through ResultsViewModel directly, always
 * checking the outcome against what the server returns. The seed starts with 09:00 → 123 and
 * 14:00. Adding, editing and removing rows are local until Save, and invalid rows make save() set
 * an error and send nothing.
 */
package feed.admin

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import feed.admin.ui.results.ResultsViewModel
import feed.shared.DrawResultDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PastDrawsTest : AppTest() {
    /**
     * Reads the saved results through the API rather than the UI, so assertions see what the
     * server actually stored.
     */
    private fun atServer() = runBlocking { graph.api.drawResults() }

    @Test fun editAddRemoveAndSave() {
        signIn()
        launch().use {
            waitFor("Results")
            compose.onNodeWithText("Results").performClick()
            waitFor("9:00 AM")
            compose.onNodeWithText("2:00 PM").assertExists()
            // A new row starts at midnight, shown as 12:00 AM and stored as 00:00.
            click("Add")
            compose.onNodeWithText("12:00 AM").assertExists()
            // The added row is the third one, so its number field is the third "Number" node.
            compose.onAllNodesWithText("Number")[2].performScrollTo().performTextReplacement("777")
            compose.onNodeWithText("123").performTextReplacement("321")
            // Removes the second row (14:00); rows 09:00 and the new 00:00 remain.
            compose.onAllNodesWithText("×")[1].performClick()
            click("Save")
            waitFor("Saved")
            // The server returns the rows ordered by time, so 00:00 comes before 09:00 even though
            // it was added last.
            assertEquals(listOf(DrawResultDto("00:00", "777"), DrawResultDto("09:00", "321")), atServer())
        }
    }

    @Test fun badHourShortNumberAndDuplicateHourSaveNothing() {
        signIn()
        val before = atServer()
        val vm = ResultsViewModel(graph.api)
        // Rows load asynchronously; editing before loading ends would be overwritten by the loaded
        // list.
        waitUntil { !vm.state.value.loading }
        vm.setTime(0, "25:00")
        vm.save()
        assertEquals("Time must be an hour like 2:00 PM", vm.state.value.error)
        // Fixes row 0 with a 12-hour form, so the next failure can only come from the short
        // number.
        vm.setTime(0, "9 AM")
        vm.setNumber(1, "12")
        vm.save()
        assertEquals("Number must be three digits", vm.state.value.error)
        vm.setNumber(1, "456")
        // Row 1 now repeats row 0's hour; the message names it in 12-hour form.
        vm.setTime(1, "09:00")
        vm.save()
        assertEquals("Duplicate time 9:00 AM", vm.state.value.error)
        // None of the three failed saves changed the server's list.
        assertEquals(before, atServer())
    }
}
