package feed.common

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * In-app log: a bounded ring of `MM-dd HH:mm:ss.SSS tag msg` lines.
 * Synchronized ArrayDeque — platform-free. Bounded by [CAPACITY]: the
 * appender drops the oldest line when full, keeping the newest ones.
 */
object LogRing {
    const val CAPACITY = 200
    private val lines = ArrayDeque<String>(CAPACITY)

    // Built once, not per line. Locale.US keeps the timestamp format fixed.
    private val FORMAT = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS", Locale.US)

    fun log(tag: String, msg: String) {
        // Formatted outside the lock to keep it short, so concurrent callers may append slightly
        // out of timestamp order.
        val line = "${LocalDateTime.now().format(FORMAT)} $tag $msg"
        synchronized(lines) {
            // Evicts before appending, so the ring never holds more than CAPACITY lines.
            if (lines.size >= CAPACITY) lines.removeFirst()
            lines.addLast(line)
        }
    }

    fun snapshot(): String = synchronized(lines) { lines.joinToString("\n") }
}
