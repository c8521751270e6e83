/*
 * Checks small shared rules: how HTTP statuses classify for retry, and how openOrRecover wipes
 * once and then gives up. It also covers how a crash detail is cut to a stack head and a log tail,
 * that IPv4 addresses come first, and that update checks need a higher version code while a later
 * failed check keeps the last release found.
 */
package feed.common

import feed.shared.ReleaseInfo
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CommonRulesTest {
    @Test fun statusesClassifyForRetry() {
        assertEquals(listOf(SendResult.Ok, SendResult.Ok), listOf(200, 204).map(SendResult::of))
        // 401, 408 and 429 retry along with server errors.
        assertEquals(List(5) { SendResult.Retry }, listOf(401, 408, 429, 500, 503).map(SendResult::of))
        // Other client errors are final and not retried.
        assertEquals(List(3) { SendResult.Rejected }, listOf(400, 404, 409).map(SendResult::of))
    }

    @Test fun openOrRecoverWipesOnceThenGivesUp() {
        var tries = 0
        var wipes = 0
        // The first open throws, the wipe runs once, and the second open returns the value.
        assertEquals("prefs", openOrRecover({ if (tries++ == 0) error("stale") else "prefs" }, { wipes++ }))
        assertEquals(1, wipes)
        // When the open after the wipe fails too, its exception propagates; the wipe still ran,
        // making two in total.
        assertThrows(IllegalStateException::class.java) { openOrRecover<String>({ error("broken") }, { wipes++ }) }
        assertEquals(2, wipes)
    }

    @Test fun crashDetailKeepsTheStackHeadAndTheLogTail() {
        // A 10,000-character stack, the separator, and a 9,003-character log ending in "end".
        val text = "S".repeat(10_000) + LOG_SEPARATOR + "L".repeat(9_000) + "end"
        val detail = ErrorReporter.crashDetail(text)
        // Only the first STACK_CHARS of the stack survive, followed directly by the separator.
        assertEquals("S".repeat(ErrorReporter.STACK_CHARS) + LOG_SEPARATOR, detail.substringBefore("L") )
        // The log keeps LOG_CHARS characters taken from its end, so "end" survives.
        assertEquals(ErrorReporter.LOG_CHARS, detail.substringAfter(LOG_SEPARATOR).length)
        assertEquals(true, detail.endsWith("end"))
        // Without a separator, 20,000 characters are cut to 15 × 1024 = 15,360.
        assertEquals(15 * 1024, ErrorReporter.crashDetail("x".repeat(20_000)).length)
    }

    @Test fun ipv4AddressesComeFirstInResolverOrder() {
        val v6a = InetAddress.getByName("::1")
        val v4a = InetAddress.getByName("127.0.0.1")
        val v6b = InetAddress.getByName("::2")
        val v4b = InetAddress.getByName("127.0.0.2")
        // IPv4 moves ahead of IPv6, while each family keeps its original order.
        assertEquals(listOf(v4a, v4b, v6a, v6b), ipv4First(listOf(v6a, v4a, v6b, v4b)))
    }

    @Test fun updateCheckNeedsAHigherVersionAndAnErrorKeepsTheLastRelease() = runBlocking {
        val release = ReleaseInfo(42, "4.2", "app.apk", "00")
        // An equal version code is not an update.
        assertEquals(UpdateCheck.NoUpdate, checkForUpdate(42) { release })
        // A fetch that throws becomes Error rather than propagating.
        assertEquals(UpdateCheck.Error, checkForUpdate(41) { error("offline") })
        var next: suspend () -> UpdateCheck = { checkForUpdate(41) { release } }
        val controller = UpdateController { next() }
        controller.check()
        next = { UpdateCheck.Error }
        // The later check fails, yet the release found by the first check stays available.
        controller.check()
        assertEquals(release, controller.available.value)
    }
}
