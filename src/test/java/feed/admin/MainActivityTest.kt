/*
 * Launches the activity twice to check the start screen: the sign-in form while no token is
 * stored, and the new-notification form after signIn().
 */
package feed.admin

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test fun opensOnLoginWithoutATokenAndOnSendWithOne() {
        launch().use {
            compose.onNodeWithText("Server address").assertExists()
            compose.onNodeWithText("Sign in").assertExists()
        }
        signIn()
        launch().use {
            compose.onNodeWithText("New notification").assertExists()
        }
    }
}
