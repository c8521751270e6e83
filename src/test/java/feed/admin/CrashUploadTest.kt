/*
 * Checks how crash files under filesDir/crashes are capped, sent as crash reports once signed in,
 * and kept when the upload cannot reach the server.
 */
package feed.admin

import androidx.test.core.app.ApplicationProvider
import feed.shared.ReportKind
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CrashUploadTest : AppTest() {
    private val dir get() = File(ApplicationProvider.getApplicationContext<App>().filesDir, "crashes")

    private fun crash() = Thread({ throw IllegalStateException("boom") }, "worker").apply { start(); join() }

    @Test fun crashFilesArePrunedToTenAndSentAfterSignIn() {
        dir.mkdirs()
        (0..10).forEach { File(dir, "crash-10000000000${"%02d".format(it)}.txt").writeText("thread: main\nold crash $it\n") }
        crash()
        // Eleven old files plus the new crash make twelve; only ten remain.
        assertEquals(10, dir.listFiles()!!.size)

        signIn()
        launch().use {
            compose.waitUntil(10_000) { dir.listFiles()!!.isEmpty() }
        }
        val sent = runBlocking { graph.api.reports(null, "admin", null) }.items
        assertEquals(10, sent.size)
        assertTrue(sent.all { it.kind == ReportKind.crash })
        assertTrue(sent.any { it.message == "java.lang.IllegalStateException: boom" })
        // The lowest-numbered old file is among those dropped, since its message never reaches the
        // server.
        assertTrue(sent.none { it.message == "old crash 0" })
    }

    @Test fun aCrashFileIsKeptWhileTheServerCannotBeReached() {
        crash()
        server.stop()
        runBlocking { graph.reporter.flushCrashes(graph.crashes) }
        // flushCrashes is called directly with the server down, and the file must survive.
        assertEquals(1, dir.listFiles()!!.size)
    }
}
