// The start launcher, the host's part: starts the stand-in feed server, then the real App and
// MainActivity under Robolectric (created from the manifest), prints what the first screen shows
// and saves a screenshot to target/start-screen.png.
// Run: `mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false` (-Dfeed.port=8080 for a fixed port).
package feed.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import feed.admin.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val server = FeedServer(port = System.getProperty("feed.port")?.toInt() ?: 0)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            println("Stand-in feed server: ${server.url} (enter it in the Login screen's Server address field)")
            println("First screen:\n" + compose.onRoot(useUnmergedTree = true).printToString())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                runCatching {
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/start-screen.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${file.absolutePath}")
                }.onFailure { println("No screenshot: $it") }
            }
        }
        server.stop()
    }
}
