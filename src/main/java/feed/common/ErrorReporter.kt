package feed.common

import feed.shared.ReportDto
import feed.shared.ReportKind
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Best-effort error reporting. [error] never blocks the caller: delivery runs in [scope], and
 * transient failures are queued and retried with backoff. [userReport] and [flushCrashes] send
 * user-written reports and pending crash files.
 */
class ErrorReporter(
    private val send: suspend (ReportDto) -> SendResult,
    private val clock: () -> Long,
    private val app: String,
    private val versionName: String,
    private val versionCode: Int,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val lastByKind = HashMap<String, Long>()
    private val queue = ArrayDeque<ReportDto>()
    private val flushLock = Mutex()
    private var retrying = false

    /** Coalesced best-effort error: at most one report per kind within [WINDOW_MS]. */
    fun error(kind: String, message: String, detail: String = "") {
        val now = clock()
        synchronized(lastByKind) {
            val last = lastByKind[kind]
            // A repeat of the same kind inside the window is dropped. The timestamp is recorded
            // before delivery, so a report that then fails still suppresses repeats for 10
            // minutes.
            if (last != null && now - last < WINDOW_MS) return
            lastByKind[kind] = now
        }
        // A blank kind leaves the message unprefixed.
        val dto = dto(ReportKind.error, message = if (kind.isBlank()) message else "$kind: $message", detail = detail)
        scope.launch {
            if (deliver(dto) == SendResult.Retry) enqueue(dto)
        }
    }

    private suspend fun deliver(dto: ReportDto): SendResult {
        val result = attempt(dto)
        // A successful send suggests the service is reachable, so the backlog is drained right
        // away.
        if (result == SendResult.Ok) flush()
        return result
    }

    private suspend fun attempt(dto: ReportDto): SendResult =
        try {
            send(dto)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SendResult.Retry
        }

    /** Drain the queue in order; stops at the first Retry, keeping that item for next time. */
    suspend fun flush() {
        flushLock.withLock {
            while (true) {
                val next = synchronized(queue) { queue.removeFirstOrNull() } ?: return
                when (attempt(next)) {
                    SendResult.Retry -> {
                        // Put back at the front so queue order survives. The rest wait for the
                        // next flush.
                        synchronized(queue) { queue.addFirst(next) }
                        return
                    }
                    SendResult.Ok, SendResult.Rejected -> {} // sent, or unsendable — don't retry forever
                }
            }
        }
    }

    private fun enqueue(dto: ReportDto) {
        synchronized(queue) {
            queue.addLast(dto)
            // Beyond 20 items the oldest reports are discarded.
            while (queue.size > MAX_QUEUE) queue.removeFirst()
            // The flag is set and cleared only under the queue lock, so at most one retry loop
            // runs. An enqueue after the loop has ended starts a new one.
            if (!retrying) {
                retrying = true
                scope.launch { retryWhileQueued() }
            }
        }
    }

    private suspend fun retryWhileQueued() {
        var delayMs = RETRY_INITIAL_MS
        while (true) {
            delay(delayMs)
            flush()
            synchronized(queue) {
                if (queue.isEmpty()) {
                    retrying = false
                    return
                }
            }
            // Delays run 30s, 60s, 120s, 240s, 480s, then stay at 600s.
            delayMs = minOf(delayMs * 2, RETRY_MAX_MS)
        }
    }

    /** User report: message = the user's first line; detail = full text + the log ring.
     * Returns whether it was delivered. */
    suspend fun userReport(text: String): Boolean {
        val dto = dto(
            ReportKind.user_report,
            message = text.lineSequence().firstOrNull().orEmpty().take(200),
            detail = text + LOG_SEPARATOR + LogRing.snapshot(),
        )
        // A transient failure here is not queued. The caller just gets false.
        return deliver(dto) == SendResult.Ok
    }

    /** Send every pending crash file; delete each one that was delivered or rejected as
     * unsendable, and keep it for a later attempt on a transient failure. */
    suspend fun flushCrashes(capture: CrashCapture) {
        capture.prune()
        for (file in capture.pending()) {
            // An unreadable file is skipped and left in place for a later attempt.
            val text = runCatching { file.readText() }.getOrNull() ?: continue
            // Uses the first non-blank line that is not a thread header, falling back to "crash".
            val body = text.lineSequence().firstOrNull { it.isNotBlank() && !it.startsWith("thread:") } ?: "crash"
            val dto = dto(
                ReportKind.crash,
                message = body.take(200),
                detail = crashDetail(text),
                occurredAt = file.lastModified(),
            )
            when (deliver(dto)) {
                SendResult.Ok, SendResult.Rejected -> file.delete()
                SendResult.Retry -> {}
            }
        }
    }

    private fun dto(
        kind: ReportKind,
        message: String,
        detail: String,
        occurredAt: Long = clock(),
    ) = ReportDto(
        app = app,
        versionName = versionName,
        versionCode = versionCode,
        device = DeviceInfo.device(),
        android = DeviceInfo.android(),
        kind = kind,
        message = message,
        detail = detail,
        at = occurredAt,
    )

    companion object {
        private const val WINDOW_MS = 10 * 60_000L
        private const val MAX_QUEUE = 20
        private const val RETRY_INITIAL_MS = 30_000L
        private const val RETRY_MAX_MS = 10 * 60_000L

        // caps for the stack part and the log tail of a crash detail
        const val STACK_CHARS = 8 * 1024
        const val LOG_CHARS = 7 * 1024

        /** Crash detail: without a log separator, the first 15K of the file; otherwise
         * the stack capped at 8K, then the last 7K of the log. */
        internal fun crashDetail(text: String): String {
            val cut = text.indexOf(LOG_SEPARATOR)
            // 15K is the two caps combined, 8K + 7K.
            if (cut < 0) return text.take(15 * 1024)
            val stack = text.substring(0, cut).take(STACK_CHARS)
            // takeLast keeps the newest log lines.
            val logTail = text.substring(cut + LOG_SEPARATOR.length).takeLast(LOG_CHARS)
            return stack + LOG_SEPARATOR + logTail
        }
    }
}
