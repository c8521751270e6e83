/*
 * Exposes notification history to the UI by handing all loading to a CursorPager, which fetches
 * each page from the admin API by cursor. State and items both read the pager's state; refresh
 * suspends in the caller, while retry and loadMore launch in viewModelScope.
 */
package feed.admin.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import feed.admin.data.AdminApi
import feed.admin.ui.CursorPager
import feed.admin.ui.Page
import feed.admin.ui.PagedUi
import feed.shared.NotificationSummaryDto

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Cursor-paged notification history backed by [CursorPager]. */
class HistoryViewModel(
    api: AdminApi,
    clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {
    /**
     * Items are identified by id, and each API response is wrapped into a Page with its next
     * cursor.
     */
    private val pager = CursorPager(
        id = { it.id },
        loadError = "Couldn't load history",
        clock = clock,
    ) { cursor -> api.history(cursor).let { Page(it.items, it.nextCursor) } }

    val state: StateFlow<PagedUi<NotificationSummaryDto>> = pager.state

    /**
     * A one-time snapshot of the current value that does not update; observe state to follow
     * changes.
     */
    val items: List<NotificationSummaryDto> get() = state.value.items

    suspend fun refresh() {
        pager.refresh()
    }

    /**
     * Retry simply reruns a full refresh, and the launch is cancelled if the ViewModel is cleared.
     */
    fun retry() {
        viewModelScope.launch { refresh() }
    }

    fun loadMore() {
        viewModelScope.launch {
            pager.loadMore()
        }
    }
}
