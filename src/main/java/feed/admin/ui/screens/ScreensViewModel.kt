/*
 * Backs the Screens tab with the list taken from the feed's state, plus its own UI state: the
 * blocked section toggle, pending remove and block targets, and error and notice text. Each action
 * calls the API inside viewModelScope. On success it patches the feed's list through edit and
 * clears both messages. On an ApiError it sets an error instead. Remove and block take two steps:
 * a request call stores the target, and the confirm call clears it before the network call.
 */
package feed.admin.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.data.ApiError
import feed.admin.data.Loadable
import feed.admin.data.ScreensFeed
import feed.admin.data.active
import feed.admin.data.userMessage
import feed.shared.ScreenDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the Screens tab. The list comes from the shared [ScreensFeed].
 */
class ScreensViewModel(
    private val api: AdminApi,
    private val feed: ScreensFeed,
) : ViewModel() {

    /**
     * This is the feed's own flow, not a copy, so list changes made through feed.edit show up
     * here.
     */
    val screens: StateFlow<Loadable<List<ScreenDto>>> = feed.state

    private val _state = MutableStateFlow(ScreensUi())
    val state: StateFlow<ScreensUi> = _state.asStateFlow()

    fun toggleBlocked() = _state.update { it.copy(blockedOpen = !it.blockedOpen) }

    fun retry() = feed.refresh()

    fun rename(id: Long, name: String) {
        val trimmed = name.trim()
        // Blank or whitespace-only names are dropped with no request and no error; "  Lobby " is
        // sent as "Lobby".
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            try {
                val updated = api.rename(id, trimmed)
                // Only the matching entry is replaced, with the server's returned copy; if the id
                // is gone, the list stays as it was.
                feed.edit { list -> list.map { if (it.id == id) updated else it } }
                _state.update { it.copy(error = null, notice = null) }
            } catch (e: ApiError) {
                _state.update { it.copy(error = actionError(e, "rename")) }
            }
        }
    }

    fun requestRemove(id: Long) {
        // Don't offer removal for screens currently online.
        val screen = feed.state.value.active.firstOrNull { it.id == id && !it.online }
        // An unknown or online id stores null, which also dismisses any open remove prompt.
        _state.update { it.copy(confirmRemove = screen) }
    }

    fun cancelRemove() = _state.update { it.copy(confirmRemove = null) }

    fun confirmRemove() {
        val target = _state.value.confirmRemove ?: return
        // Clearing the target first closes the dialog, and a repeat confirm call returns at the
        // null check.
        _state.update { it.copy(confirmRemove = null) }
        viewModelScope.launch {
            try {
                api.remove(target.id)
                feed.edit { list -> list.filterNot { it.id == target.id } }
                _state.update { it.copy(error = null, notice = null) }
            } catch (e: ApiError.Conflict) {
                // This branch must stay above the general ApiError catch, or the conflict text
                // would never be chosen.
                _state.update {
                    it.copy(error = REMOVE_CONFLICT_TEXT)
                }
            } catch (e: ApiError) {
                _state.update { it.copy(error = actionError(e, "remove")) }
            }
            // This runs after success and after either caught error, so the list is reloaded from
            // the server whatever the outcome.
            feed.refresh()
        }
    }

    fun requestBlock(id: Long) {
        val screen = feed.state.value.active.firstOrNull { it.id == id }
        _state.update { it.copy(confirmBlock = screen) }   // blocking is destructive: always confirm
    }

    fun cancelBlock() = _state.update { it.copy(confirmBlock = null) }

    fun confirmBlock() {
        val target = _state.value.confirmBlock ?: return
        _state.update { it.copy(confirmBlock = null) }
        viewModelScope.launch {
            try {
                api.block(target.id)
                // Only the local copy is marked blocked; no refresh follows.
                setBlocked(target.id, true)
                _state.update { it.copy(error = null, notice = null) }
            } catch (e: ApiError) {
                _state.update { it.copy(error = actionError(e, "block")) }
            }
        }
    }

    fun unblock(id: Long) {
        viewModelScope.launch {
            try {
                api.unblock(id)
                setBlocked(id, false)
                // The device rejoins on its own within a few minutes.
                _state.update {
                    it.copy(error = null, notice = UNBLOCKED_NOTICE)
                }
                // Refresh runs only after a successful unblock.
                feed.refresh()
            } catch (e: ApiError) {
                _state.update { it.copy(error = actionError(e, "unblock")) }
            }
        }
    }

    private fun setBlocked(id: Long, blocked: Boolean) {
        feed.edit { list -> list.map { if (it.id == id) it.copy(blocked = blocked) else it } }
    }

    /**
     * The verb is built into the sentence passed to userMessage; for example, "block" gives
     * "Couldn't block screen. Please try again."
     */
    private fun actionError(e: ApiError, verb: String): String =
        e.userMessage("Couldn't $verb screen. Please try again.")
}
