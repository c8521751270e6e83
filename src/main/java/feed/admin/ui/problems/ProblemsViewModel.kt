/*
 * Exposes a paged list of problem reports, fetched by cursor through the API with fixed screen and
 * source filters. retry and loadMore launch in the view-model scope, while refresh suspends for
 * its caller.
 */
package feed.admin.ui.problems

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.ui.CursorPager
import feed.admin.ui.Page
import feed.admin.ui.PagedUi
import feed.shared.ReportRowDto
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Problems — `CursorPager` over `AdminApi.reports`, filterable by screen / source. */
class ProblemsViewModel(
    api: AdminApi,
    screenId: Long?,
    source: String?,
    clock: () -> Long = System::currentTimeMillis,
) : ViewModel() {
    private val pager = CursorPager<ReportRowDto>(
        id = { it.id },
        loadError = "Couldn't load problems",
        clock = clock,
        fetch = { cursor ->
            val page = api.reports(screenId, source, cursor)
            Page(page.items, page.nextCursor)
        },
    )
    val state: StateFlow<PagedUi<ReportRowDto>> = pager.state

    suspend fun refresh() = pager.refresh()
    fun retry() {
        viewModelScope.launch { refresh() }
    }
    fun loadMore() {
        viewModelScope.launch { pager.loadMore() }
    }
}
