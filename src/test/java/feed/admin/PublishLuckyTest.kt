/*
 * Publishes a lucky number through the picker: group buttons filter the grid, tapping a number
 * shows how its group is worked out, and the search field can jump to a number in another group.
 * The seed's allowlist limits what the grid offers, and the display time shown afterwards is the
 * server's, not one picked here.
 */
package feed.admin

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class PublishLuckyTest : AppTest() {
    @Test fun luckyNumberFromTheAllowlistIsPublishedForTheServersTime() {
        signIn()
        launch().use {
            waitFor("New notification")
            compose.onNodeWithText("Lucky Number").performClick()
            // Group 1 holds 100 numbers, of which the seed's allowlist has only 678.
            waitFor("678")
            compose.onNodeWithText("001").assertDoesNotExist()
            // Switches the grid to group 6, where 123 lives.
            click("6")
            compose.onNode(hasScrollToIndexAction()).performScrollTo()
            compose.onNodeWithText("123").performClick()
            // The group is the last digit of the digit sum: 1 + 2 + 3 = 6.
            compose.onNodeWithText("Lucky Number 123 → group 6 (1 + 2 + 3 = 6)").assertExists()

            // Searching reaches 456 even though group 6 is selected; its digits sum to 15, so it
            // belongs to group 5.
            compose.onNodeWithText("Search number").performScrollTo().performTextInput("456")
            compose.onNodeWithText("Lucky Number 456 → group 5 (4 + 5 + 6 = 15 → last digit 5)").assertExists()
            click("Publish Lucky Number 456")
            // No duration is picked in this flow, so 105 s is the time the server applied to the
            // notification.
            waitFor("shown for 105 s", substring = true)
            compose.onNodeWithText("‹ Back").performClick()
            waitFor("Shown for 105 s")
        }
    }
}
