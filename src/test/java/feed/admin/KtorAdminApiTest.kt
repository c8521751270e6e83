/*
 * Drives the admin API client against a local FeedServer and checks how each refusal surfaces: the
 * exception type and the server's message text. Calls made before signIn() fail as unauthorized,
 * and calls made after server.stop() fail as unreachable.
 */
package feed.admin

import feed.admin.data.ApiError
import feed.shared.DrawResultDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The app's API client against the stand-in: each refusal maps to its ApiError with the server's text. */
class KtorAdminApiTest : AppTest() {
    /**
     * Runs the suspending call to completion on the test thread, asserts it throws the given type,
     * and returns that exception's message for comparison.
     */
    private fun <T : Throwable> refused(type: Class<T>, call: suspend () -> Unit): String? =
        assertThrows(type) { runBlocking { call() } }.message

    @Test fun refusalsMapToTheirErrors() {
        // No sign-in has happened yet, so this call carries no token and must map to Unauthorized.
        assertThrows(ApiError.Unauthorized::class.java) { runBlocking { graph.api.screens() } }
        signIn()
        assertEquals("Name must be 1 to 40 characters", refused(ApiError.Invalid::class.java) { graph.api.rename(1, "x".repeat(41)) })
        assertEquals("Screen not found", refused(ApiError.NotFound::class.java) { graph.api.remove(99) })
        // Screen 1 is online in the seed, so removal is a conflict, not a missing screen.
        assertEquals("Screen is online", refused(ApiError.Conflict::class.java) { graph.api.remove(1) })
        // "001" is outside the seed's lucky allowlist, so it is refused as invalid.
        assertEquals("Not an allowed lucky number", refused(ApiError.Invalid::class.java) { graph.api.publish("001", 60, "lucky") })
        assertEquals(
            "Duplicate time",
            refused(ApiError.Invalid::class.java) { graph.api.setDrawResults(List(2) { DrawResultDto("09:00", "123") }) },
        )
        // With the server gone, the same call that worked before now maps to Unreachable.
        server.stop()
        assertThrows(ApiError.Unreachable::class.java) { runBlocking { graph.api.screens() } }
    }
}
