/*
 * Points the app at a local HTTP server that fails on purpose, to check that API errors become
 * error reports and that a report whose post failed is posted again later.
 */
package feed.admin

import com.sun.net.httpserver.HttpServer
import feed.admin.data.ApiError
import feed.shared.ReportDto
import feed.shared.ReportKind
import feed.shared.feedJson
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ErrorReportTest : AppTest() {
    /** A feed server whose history fails with 500 and whose first report post fails with 503. */
    private val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The server's handler threads add to this list while the test thread reads it, so it has to
     * be a concurrent list.
     */
    private val posts = CopyOnWriteArrayList<Pair<Int, ReportDto>>()

    init {
        failing.createContext("/api/notifications") { it.sendResponseHeaders(500, -1); it.close() }
        failing.createContext("/api/reports") { ex ->
            val status = if (posts.isEmpty()) 503 else 204
            posts += status to feedJson.decodeFromString<ReportDto>(ex.requestBody.readBytes().decodeToString())
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        failing.start()
        // Port 0 let the system pick a free port; this replaces the URL that AppTest set, since
        // the base class's init runs first.
        graph.store.serverUrl = "http://127.0.0.1:${failing.address.port}"
        graph.store.token = "token"
    }

    @Test fun serverErrorIsReportedOncePerKindAndAFailedPostIsSentLater() {
        // Both failures are of one kind, so only one error report is posted.
        repeat(2) { assertThrows(ApiError.Server::class.java) { runBlocking { graph.api.history(null) } } }
        waitUntil { posts.size == 1 }
        runBlocking { graph.reporter.userReport("Screens look frozen") }
        waitUntil { posts.size == 3 }
        failing.stop(0)

        val (first, user, retried) = posts
        assertEquals(503, first.first)
        assertEquals(ReportKind.error, first.second.kind)
        assertEquals("api: GET /api/notifications: 500", first.second.message)
        assertEquals(ReportKind.user_report, user.second.kind)
        // The retry carries the same report that first got 503.
        assertEquals(204 to first.second, retried)
    }
}
