package feed.admin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import feed.admin.ui.MainActivity
import feed.stub.FeedServer
import feed.stub.HostRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = FeedServer()
    private val graph = ApplicationProvider.getApplicationContext<App>().graph

    @After fun stop() = server.stop()

    @Test fun opensOnLoginWithoutATokenAndOnSendWithOne() {
        graph.store.serverUrl = server.url
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Server address").assertExists()
            compose.onNodeWithText("Sign in").assertExists()
        }
        runBlocking { graph.api.login("operator", "feed-admin-1") }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("New notification").assertExists()
        }
    }
}
