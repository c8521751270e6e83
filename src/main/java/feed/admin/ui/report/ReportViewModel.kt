package feed.admin.ui.report

import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * State holder for the report screen. `Exception` (not `Throwable`) is caught
 * so `CancellationException` propagates.
 */
class ReportViewModel(
    private val submit: suspend (text: String) -> Boolean,
) : ViewModel() {

    private val _state = MutableStateFlow(ReportUi())
    val state: StateFlow<ReportUi> = _state.asStateFlow()

    /**
     * _state.update can rerun transform when writes race, so transform must have no side effects.
     */
    private inline fun update(transform: ReportUi.() -> ReportUi) {
        _state.update { it.transform() }
    }

    /**
     * Editing clears any earlier failure message.
     */
    fun setText(v: String) = update { copy(text = v, error = null) }

    /**
     * Submits the trimmed report text. Double-tap guarded: a second call while
     * a request is in flight is ignored.
     */
    suspend fun send() {
        if (_state.value.sending) return // double-tap guard
        update { copy(sending = true, error = null) }
        try {
            // Only the trimmed text is sent. State keeps the text as typed.
            val sent = submit(_state.value.text.trim())
            if (sent) {
                update { copy(sending = false, sent = true) }
            } else {
                update { copy(sending = false, error = "Couldn't send \u2013 try again") }
            }
        } catch (ce: CancellationException) {
            // CancellationException is itself an Exception, so without this clause the catch below
            // would swallow cancellation and show an error. A send cancelled in flight clears sending,
            // so the button works again.
            update { copy(sending = false) }
            throw ce
        } catch (e: Exception) {
            update { copy(sending = false, error = "Couldn't send. Please try again.") }
        }
    }
}
