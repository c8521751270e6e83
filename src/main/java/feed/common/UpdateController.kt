package feed.common

import feed.shared.ReleaseInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Periodic update checker plus the currently available release the UI reads.
 * Run [run] once in an app-lifetime coroutine; [available] holds the newer
 * release, or null when there is none.
 */
class UpdateController(private val fetchNewer: suspend () -> UpdateCheck) {
    private val _available = MutableStateFlow<ReleaseInfo?>(null)
    val available: StateFlow<ReleaseInfo?> = _available

    suspend fun check(): UpdateCheck {
        val result = fetchNewer()
        LogRing.log("update", "check: ${result::class.simpleName}")
        when (result) {
            is UpdateCheck.Available -> _available.value = result.info
            UpdateCheck.NoUpdate -> _available.value = null
            // Keeps the last known release, so a failed check does not hide it.
            UpdateCheck.Error -> {}
        }
        return result
    }

    /**
     * Each call starts another loop. The returned Job is how it is cancelled.
     */
    fun run(scope: CoroutineScope): Job = scope.launch {
        while (true) {
            // check() rethrows whatever fetchNewer throws. Catching here keeps the loop alive,
            // while cancellation still ends it.
            val result = try {
                check()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UpdateCheck.Error
            }
            // Errors are retried sooner than the regular interval.
            delay(
                if (result == UpdateCheck.Error) RETRY_AFTER_ERROR_MS
                else CHECK_INTERVAL_MS,
            )
        }
    }

    companion object {
        /**
         * 6 h = 21,600,000 ms after a completed check. After an error the wait is 5 min = 300,000
         * ms.
         */
        const val CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L
        const val RETRY_AFTER_ERROR_MS = 5 * 60 * 1000L
    }
}
