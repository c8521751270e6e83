package feed.admin.data

import feed.shared.ScreenDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Cached screen list. Polls only while something is observing: the
 * `subscriptionCount > 0` exemption lives here so no ViewModel can forget it.
 *
 * Polling runs every [periodMs] (by default [POLL_MS]), or immediately when
 * [refresh] is called.
 */
class ScreensFeed(
    private val api: AdminApi,
    scope: CoroutineScope,
    private val periodMs: Long = POLL_MS,
) {
    private val _state = MutableStateFlow(Loadable<List<ScreenDto>>())
    val state: StateFlow<Loadable<List<ScreenDto>>> = _state.asStateFlow()

    /**
     * Conflated, so any number of refresh calls made before the poller wakes collapse into one
     * immediate load.
     */
    private val kick = Channel<Unit>(Channel.CONFLATED)

    init {
        scope.launch {
            // distinctUntilChanged keeps a second observer from restarting polling. When observers
            // drop to zero, collectLatest cancels poll(), which otherwise never returns.
            _state.subscriptionCount
                .map { it > 0 }
                .distinctUntilChanged()
                .collectLatest { observed -> if (observed) poll() }
        }
    }

    /** Polls on the tick, or immediately when [refresh] kicks it. */
    private suspend fun poll() {
        kick.tryReceive() // a kick already covers the load about to happen
        while (true) {
            load()
            // Wakes on the first kick or after periodMs, whichever comes first; either way the
            // next load follows.
            withTimeoutOrNull(periodMs) { kick.receive() }
        }
    }

    suspend fun load() {
        try {
            _state.value = Loadable(value = api.screens())
        } catch (e: ApiError) {
            // A failed background poll must not tear down a list the
            // operator is reading: the last value is kept and only flagged.
            _state.update { it.copy(offline = true) }
        }
    }

    /** Wake the poller for an immediate refresh. Never calls the API itself. */
    fun refresh() {
        kick.trySend(Unit)
    }

    /**
     * Applies [change] to the cached list with no network round trip. Does
     * nothing while no list has been loaded.
     */
    fun edit(change: (List<ScreenDto>) -> List<ScreenDto>) {
        // update may rerun this lambda when writes collide, so change must have no side effects.
        _state.update { current ->
            val list = current.value
            if (list != null) current.copy(value = change(list)) else current
        }
    }

    companion object {
        /** Default polling period: five seconds. */
        const val POLL_MS = 5_000L
    }
}
