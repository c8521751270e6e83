/*
 * Signs in through the login form and through LoginViewModel. A wrong password is refused, clears
 * the password field and stores no token, and the right one stores both the token and the typed
 * server address. Too many failures and an unreachable server each produce their own message.
 */
package feed.admin

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import feed.admin.ui.login.LoginViewModel
import feed.stub.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class SignInTest : AppTest() {
    @Test fun wrongPasswordIsRefusedAndTheRightOneLandsOnSend() {
        // A different stored address is prefilled; the test replaces it, and success must store
        // the typed one.
        graph.store.serverUrl = "https://server.example"
        launch().use {
            compose.onNodeWithText("Server address").performTextReplacement(server.url)
            compose.onNodeWithText("Username").performTextInput(USER)
            // With a username but no password the button stays disabled.
            compose.onNodeWithText("Sign in").assertIsNotEnabled()
            compose.onNodeWithText("Password").performTextInput("wrong")
            compose.onNodeWithText("Sign in").assertIsEnabled().performClick()
            waitFor("Wrong username or password")
            // After a refusal the password field is emptied, so the retry must type it again.
            compose.onNodeWithText("Password")
                .assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
            // A failed attempt stores no token.
            assertNull(graph.store.token)

            compose.onNodeWithText("Password").performTextInput(PASSWORD)
            compose.onNodeWithText("Sign in").performClick()
            waitFor("New notification")
            assertNotNull(graph.store.token)
            assertEquals(server.url, graph.store.serverUrl)
        }
    }

    @Test fun tooManyAttemptsAndNoServerHaveTheirOwnMessages() {
        val vm = LoginViewModel(graph.api, graph.store)
        vm.setUsername(USER)
        // One attempt past FeedServer.MAX_FAILED_LOGINS, so the last reply is the lockout rather
        // than a plain refusal.
        repeat(FeedServer.MAX_FAILED_LOGINS + 1) {
            // The password is set again on each round because a failure clears it.
            vm.setPassword("wrong")
            vm.submit()
            // Waits for each attempt to finish so the next submit is not started while busy.
            waitUntil { !vm.state.value.busy }
        }
        assertEquals("Too many attempts. Try again in 15 minutes.", vm.state.value.error)

        // With the server gone, even the right password yields the connection message, not the
        // lockout.
        server.stop()
        vm.setPassword(PASSWORD)
        vm.submit()
        waitUntil { !vm.state.value.busy }
        assertEquals("Cannot reach the server. Check the address and your internet connection.", vm.state.value.error)
    }
}
