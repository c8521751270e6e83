/*
 * Publishes a text notification from the Send screen and checks both the detail page that opens
 * afterwards and the limits on input. A 141-character text disables publishing in the UI, while a
 * display time the server refuses comes back as the view model's error text.
 */
package feed.admin

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import feed.admin.ui.send.SendViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class PublishMessageTest : AppTest() {
    @Test fun publishedMessageOpensItsDetail() {
        signIn()
        launch().use {
            waitFor("2 of 4 screens online now")
            compose.onNodeWithText("Type a message").performTextInput("Lift out of service 😀")
            // The counter counts code points: "Lift out of service " is 20, and the emoji adds
            // one, giving 21.
            compose.onNodeWithText("21 / 140").assertExists()
            // The 2 min choice becomes 120 s on the detail page.
            click("2 min")
            click("Publish to all 4 screens")
            waitFor("Lift out of service 😀")
            waitFor("shown for 120 s", substring = true)
            compose.onNodeWithText("‹ Back").assertExists()

            compose.onNodeWithText("‹ Back").performClick()
            waitFor("New notification")
            compose.onNodeWithText("Type a message").performTextInput("x".repeat(141))
            compose.onNodeWithText("141 / 140").assertExists()
            // Over the 140 limit the button stays visible but disabled.
            compose.onNodeWithText("Publish to all 4 screens").performScrollTo().assertIsNotEnabled()
        }
    }

    @Test fun theServersRefusalIsShown() {
        signIn()
        // Drives SendViewModel without UI so a 45 s time, which the picker buttons do not offer,
        // can reach the server.
        val vm = SendViewModel(graph.api, graph.screens)
        vm.setText("Fire drill at noon")
        vm.setSecs(45)
        vm.publish()
        // publish() returns before the request ends; sending drops back to false once the reply
        // arrives.
        waitUntil { !vm.state.value.sending }
        assertEquals("Display time must be 1, 2 or 3 minutes", vm.state.value.error)
    }
}
