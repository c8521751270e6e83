/*
 * Holds the send screen state in a state flow and turns user actions into updated copies of it.
 * publish sends one request at a time, clears the input on success and emits the new id through a
 * buffered channel as a one-shot event. The lucky-number allowlist loads at creation and again on
 * retry. Once it has loaded, number selections are checked against it.
 */
package feed.admin.ui.send

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.data.ApiError
import feed.admin.data.Loadable
import feed.admin.data.ScreensFeed
import feed.admin.data.userMessage
import feed.shared.Rules
import feed.shared.ScreenDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Publishing pipeline plus the shared live feed. */
internal class SendViewModel(
    private val api: AdminApi,
    private val feed: ScreensFeed,
) : ViewModel() {

    private val _state = MutableStateFlow(SendUi())
    val state: StateFlow<SendUi> = _state.asStateFlow()

    /**
     * Buffered so sending rarely suspends while no collector is active. receiveAsFlow hands each
     * id to only one collector.
     */
    private val _published = Channel<Long>(Channel.BUFFERED)
    val published: Flow<Long> = _published.receiveAsFlow()

    /**
     * Display seconds from the last lucky publish. Reset to null on a mode change, a new number
     * selection and the start of each publish.
     */
    private val _lastLuckySeconds = MutableStateFlow<Int?>(null)
    val lastLuckySeconds: StateFlow<Int?> = _lastLuckySeconds.asStateFlow()

    /** Live screens feed; retry asks it to refresh. */
    val screens: StateFlow<Loadable<List<ScreenDto>>> = feed.state

    init {
        loadAllowlist()
    }

    private fun loadAllowlist() {
        viewModelScope.launch {
            val list = try {
                api.luckyAllowlist()
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not swallowed by the generic catch
                // below.
                throw e
            } catch (e: Exception) {
                return@launch // leave the allowlist as it is
            }
            _state.update { s ->
                // Clear a selected number that is not in the loaded list.
                s.copy(allowed = list.toSet(), luckyNumber = s.luckyNumber.takeIf { it in list })
            }
        }
    }

    // ---- Actions --------------------------------------------------------

    fun setText(v: String) = _state.update { it.copy(text = v, error = null) }
    fun setMode(m: SendMode) {
        _lastLuckySeconds.value = null
        _state.update { it.copy(mode = m, error = null) }
    }

    fun selectLuckyGroup(g: Int) {
        // Groups outside 0..9 are ignored. A selected number is kept only if it belongs to the new
        // group, and the query is cleared.
        if (g in 0..9) _state.update { s ->
            s.copy(luckyGroup = g, luckyNumber = s.luckyNumber?.takeIf { Rules.luckyGroup(it) == g }, luckyQuery = "", error = null)
        }
    }

    fun selectLuckyNumber(n: String) {
        // Input that Rules.luckyNumber rejects is ignored. Its returned form is stored, so the
        // selection compares equal to allowlist entries.
        val canonical = Rules.luckyNumber(n) ?: return
        val allowed = _state.value.allowed
        if (allowed != null && canonical !in allowed) return
        _lastLuckySeconds.value = null
        _state.update {
            it.copy(luckyGroup = Rules.luckyGroup(canonical), luckyNumber = canonical, error = null)
        }
    }

    /** Keeps up to three ASCII digits; selects the number once it is valid and allowed. */
    fun setLuckyQuery(v: String) {
        // Non-digits are dropped before the cap. For example, "4a56 7" becomes "456".
        val q = v.filter { it in '0'..'9' }.take(3)
        val parsed = Rules.luckyNumber(q)
        val allowed = _state.value.allowed
        val match = parsed?.takeIf { allowed == null || it in allowed }
        _state.update {
            when {
                match != null -> it.copy(
                    luckyGroup = Rules.luckyGroup(match),
                    luckyNumber = match,
                    luckyQuery = q,
                    error = null,
                )
                // Valid but not allowed: drop the selection.
                parsed != null -> it.copy(luckyNumber = null, luckyQuery = q, error = null)
                else -> it.copy(luckyQuery = q, error = null)
            }
        }
    }

    fun setSecs(v: Int) = _state.update { it.copy(secs = v) }

    /** Refreshes the feed and retries the allowlist. */
    fun retry() {
        feed.refresh()
        loadAllowlist()
    }

    fun publish() {
        val s = _state.value
        // s is captured once and reused inside the coroutine, so edits to mode, secs or text
        // during the request do not change what is sent.
        val text = s.publishText ?: return
        // Guards against a second tap starting a duplicate request while one is in flight.
        if (s.sending) return
        _lastLuckySeconds.value = null
        _state.update { it.copy(sending = true, error = null) }
        viewModelScope.launch {
            try {
                val dto = api.publish(text, s.secs, if (s.isLucky) "lucky" else "text")
                _state.update {
                    // A lucky success clears only the selection and query, and a text success
                    // clears only the text, leaving the other mode's input as it was.
                    if (s.isLucky) it.copy(sending = false, luckyNumber = null, luckyQuery = "")
                    else it.copy(text = "", sending = false)
                }
                if (s.isLucky) _lastLuckySeconds.value = dto.displaySeconds
                // Sent after the state update, so collectors see the cleared input.
                _published.send(dto.id)
            } catch (e: ApiError) {
                // Resets sending so the user can try again.
                _state.update { it.copy(sending = false, error = errMessage(e)) }
            }
        }
    }

    /**
     * Unauthorized gets a fixed text, Invalid prefers its own message, and other errors go through
     * userMessage with a generic fallback.
     */
    private fun errMessage(e: ApiError): String = when (e) {
        is ApiError.Unauthorized -> "Signed out"
        is ApiError.Invalid -> e.message ?: "Invalid message"
        else -> e.userMessage("Couldn't publish. Please try again.")
    }
}
