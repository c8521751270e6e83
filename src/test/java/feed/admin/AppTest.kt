package feed.admin

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import feed.admin.ui.MainActivity
import feed.stub.FeedServer
import feed.stub.HostRunner
import feed.stub.Seed
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

/** The real App under Robolectric, pointed at a fresh stand-in feed server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(HostRunner::class)
abstract class AppTest(seed: Seed = Seed.load(), clock: () -> Long = System::currentTimeMillis) {
    @get:Rule val compose = createEmptyComposeRule()
    val server = FeedServer(seed, clock = clock)
    val graph = ApplicationProvider.getApplicationContext<App>().graph

    init {
        graph.store.serverUrl = server.url
    }

    @After fun stopServer() = server.stop()

    fun signIn() = runBlocking { graph.api.login(USER, PASSWORD) }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Runs the main looper until [condition] holds, for work that no screen shows. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition still not satisfied after 10 s" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** Clicks the node with [text] after scrolling it into view. */
    fun click(text: String, substring: Boolean = false) {
        compose.onNodeWithText(text, substring).performScrollTo().performClick()
    }

    /** Scrolls the lazy list on screen until the node with [text] is shown. */
    fun scrollTo(text: String, substring: Boolean = false) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring))
    }

    /** Waits until the lazy list on screen holds [text], scrolled into view. */
    fun waitForInList(text: String) = compose.waitUntil(10_000) { runCatching { scrollTo(text) }.isSuccess }

    fun tab(label: String): SemanticsNodeInteraction =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    companion object {
        const val USER = "operator"
        const val PASSWORD = "feed-admin-1"
    }
}
