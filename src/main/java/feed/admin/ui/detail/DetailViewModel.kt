/*
 * Loads one notification's summary and deliveries by its id and exposes them as a StateFlow of
 * DetailUi. refresh suspends in the caller's coroutine, while retry launches it in viewModelScope.
 */
package feed.admin.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.data.ApiError
import feed.admin.data.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Detail-screen view model. */
class DetailViewModel(private val api: AdminApi, private val id: Long) : ViewModel() {
    private val _state = MutableStateFlow(DetailUi())
    val state: StateFlow<DetailUi> = _state.asStateFlow()

    fun retry() {
        viewModelScope.launch { refresh() }
    }

    suspend fun refresh() {
        try {
            val d = api.detail(id)
            // A success replaces the whole state, which also clears any earlier error.
            _state.value = DetailUi(summary = d.summary, deliveries = d.deliveries, error = null)
        } catch (e: ApiError) {
            // On an ApiError the previous summary and deliveries stay and only error changes;
            // other exceptions propagate to the caller.
            _state.update { it.copy(error = if (e is ApiError.NotFound) "Notification not found" else e.userMessage("Couldn't load details")) }
        }
    }
}
