/*
 * Merges the controller's update availability with a local dismissed flag into one eagerly shared
 * UI state. start runs the controller in the ViewModel's scope, and dismiss flips the flag.
 */
package feed.admin.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.common.UpdateController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** Holds the update-availability state; [start] runs the controller, [dismiss] marks the update as dismissed. */
class UpdateViewModel(private val controller: UpdateController) : ViewModel() {

    /**
     * Only ever set to true, so a dismissal lasts for this ViewModel's lifetime.
     */
    private val dismissed = MutableStateFlow(false)

    /**
     * Until both flows have emitted, collectors see UpdateUi(null, false).
     */
    val state: StateFlow<UpdateUi> = combine(controller.available, dismissed) { avail, dis ->
        UpdateUi(avail, dis)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, UpdateUi(null, false))

    fun start() {
        controller.run(viewModelScope)
    }

    fun dismiss() = dismissed.update { true }
}
