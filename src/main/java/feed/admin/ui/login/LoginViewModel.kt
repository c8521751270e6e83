/*
 * Drives the login form. The setters edit the state flow and clear any shown error. submit checks
 * a snapshot, saves the cleaned server address to the session store, then calls the API in the
 * view-model scope. On success it clears the password and sends one event on done; on an ApiError
 * it clears busy and shows a message.
 */
package feed.admin.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.data.ApiError
import feed.admin.data.SessionStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Business logic for the login screen. [api] is suspending and throws an [ApiError]. */
class LoginViewModel(
    private val api: AdminApi,
    private val store: SessionStore,
) : ViewModel() {
    /**
     * Prefills server and username from the session store; a null username becomes empty.
     */
    private val _state = MutableStateFlow(LoginUi(store.serverUrl, store.username.orEmpty()))
    val state: StateFlow<LoginUi> = _state.asStateFlow()
    /**
     * With no replay, the event reaches only collectors active when it is emitted.
     */
    private val _done = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val done: SharedFlow<Unit> = _done.asSharedFlow()

    fun setServer(v: String) {
        _state.update { it.copy(server = v, error = null) }
    }

    fun setUsername(v: String) {
        _state.update { it.copy(username = v, error = null) }
    }

    fun setPassword(v: String) {
        _state.update { it.copy(password = v, error = null) }
    }

    fun submit() {
        val snapshot = _state.value
        if (!snapshot.canSubmit) return
        _state.update { it.copy(busy = true, error = null) }
        // Strips spaces and then every trailing slash, so " host// " becomes "host"; the address
        // is stored even if the login later fails.
        val server = snapshot.server.trim().trimEnd('/')
        store.serverUrl = server
        viewModelScope.launch {
            try {
                // Uses the snapshot, so edits made while busy don't change this request.
                api.login(snapshot.username.trim(), snapshot.password)
                _state.update { it.copy(busy = false, password = "") }
                _done.emit(Unit)
            } catch (e: ApiError) {
                _state.update {
                    // Only a rejected login clears the typed password; other failures keep it for
                    // a retry.
                    it.copy(busy = false, password = if (e is ApiError.Unauthorized) "" else it.password, error = message(e))
                }
            }
        }
    }

    /**
     * ApiError kinds not listed get the generic message.
     */
    private fun message(e: ApiError): String = when (e) {
        is ApiError.Unauthorized -> "Wrong username or password"
        is ApiError.TooManyAttempts -> "Too many attempts. Try again in 15 minutes."
        is ApiError.Unreachable -> "Cannot reach the server. Check the address and your internet connection."
        else -> "Something went wrong. Please try again."
    }
}
