/*
 * Checks both ways back to the login screen: choosing Sign out from the menu, and the server
 * revoking tokens so that the next publish is refused. Either way the stored token ends up null.
 */
package feed.admin

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertNull
import org.junit.Test

class SignOutTest : AppTest() {
    @Test fun menuSignOutAndARevokedTokenBothReturnToLogin() {
        signIn()
        launch().use {
            waitFor("New notification")
            compose.onNodeWithText("≡").performClick()
            compose.onNodeWithText("Sign out").performClick()
            waitFor("Server address")
            assertNull(graph.store.token)
        }
        signIn()
        launch().use {
            waitFor("New notification")
            // Tokens are revoked at the server only; the app finds out on its next call, here a
            // publish.
            server.revokeTokens()
            compose.onNodeWithText("Type a message").performTextInput("Closing early today")
            click("Publish to all 4 screens")
            waitFor("Server address")
            assertNull(graph.store.token)
        }
    }
}
