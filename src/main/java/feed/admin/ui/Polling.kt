package feed.admin.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

/** Runs [block] immediately and then every [periodMs], but only while the lifecycle is at least STARTED.
 *  repeatOnLifecycle starts the block again each time the lifecycle reaches STARTED and cancels it when it
 *  drops below. */
suspend fun Lifecycle.pollWhileStarted(periodMs: Long = 5000, block: suspend () -> Unit) {
  repeatOnLifecycle(Lifecycle.State.STARTED) {
    block()  // immediate fetch on entering STARTED
    // Never exits by itself: repeatOnLifecycle cancels it at a delay or inside block once the
    // lifecycle drops below STARTED.
    while (true) { delay(periodMs); block() }
  }
}

/** Composable variant: a [LaunchedEffect] keyed by [key] that calls [Lifecycle.pollWhileStarted] on the current
 *  LifecycleOwner's lifecycle. */
@Composable
fun PollWhileStarted(key: Any, periodMs: Long = 5000, block: suspend () -> Unit) {
  val lc = LocalLifecycleOwner.current.lifecycle
  // Changing key or lifecycle restarts polling; a new block lambda alone keeps the old one
  // running.
  LaunchedEffect(key, lc) { lc.pollWhileStarted(periodMs, block) }
}
