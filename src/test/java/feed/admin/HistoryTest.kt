package feed.admin

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.runBlocking
import org.junit.Test

class HistoryTest : AppTest() {
    @Test fun pagesInOnScrollNewestFirstAndOpensARow() {
        signIn()
        runBlocking { (1..25).forEach { graph.api.publish("Notice $it", 60, "text") } }
        launch().use {
            waitFor("New notification")
            tab("History")
            waitFor("Notice 25")
            compose.onNodeWithText("Notice 5").assertDoesNotExist()
            // The header plus the first page of 20: scrolling to its end loads the next page.
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(20)
            waitFor("Notice 5")
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Notice 1"))
            compose.onNodeWithText("Notice 1").performClick()
            // The detail loads its summary after the screen opens.
            waitFor("shown for 60 s", substring = true)
            compose.onNodeWithText("Notice 1").assertExists()
        }
    }
}
