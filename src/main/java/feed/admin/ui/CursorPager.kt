/*
 * Keeps a growing list of items fetched page by page through a cursor and publishes it as a state
 * flow. refresh must run first, since it sets loaded and the starting cursor that loadMore needs.
 * Both methods turn an ApiError into error text on the state rather than throwing.
 */
package feed.admin.ui

import feed.admin.data.ApiError
import feed.admin.data.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

// Cursor pager: refresh re-fetches the first page, prepending unseen items and replacing known ones
// while keeping already loaded pages; loadMore appends the next page, skipping duplicates.
class CursorPager<T>(
    private val id: (T) -> Long,
    private val loadError: String,
    private val clock: () -> Long = System::currentTimeMillis,
    private val fetch: suspend (Long?) -> Page<T>,
) {
    private val _state = MutableStateFlow(PagedUi<T>())
    val state: StateFlow<PagedUi<T>> = _state.asStateFlow()

    private var cursor: Long? = null
    /**
     * Set across the suspended fetch so an overlapping loadMore returns early instead of asking
     * for the same cursor twice.
     */
    private var loadingMore = false

    suspend fun refresh() {
        try {
            val p = fetch(null)
            _state.update {
                // Later refreshes keep the order: with 3,2,1 loaded and a first page of 4,3, the
                // result is 4, the fresh 3, then 2,1.
                val merged = if (!it.loaded) {
                    p.items
                } else {
                    val byId = p.items.associateBy(id)
                    val loaded = it.items.map(id).toSet()
                    val newer = p.items.filter { item -> id(item) !in loaded }
                    newer + it.items.map { item -> byId[id(item)] ?: item }
                }
                // Only the first load sets the cursor, so pages already appended are not fetched
                // again.
                if (!it.loaded) cursor = p.nextCursor
                it.copy(
                    items = merged,
                    nowMs = clock(),
                    loaded = true,
                    endReached = if (!it.loaded) p.nextCursor == null || p.items.isEmpty() else it.endReached,
                    error = null,
                )
            }
        } catch (e: ApiError) {
            _state.update { it.copy(nowMs = clock(), error = e.userMessage(loadError)) }
        }
    }

    suspend fun loadMore() {
        val s = _state.value
        val c = cursor
        if (!s.loaded || s.endReached || loadingMore || c == null) return
        loadingMore = true
        try {
            val p = fetch(c)
            // The ids are read after the fetch, so items that arrived meanwhile are also skipped.
            val loaded = _state.value.items.map(id).toSet()
            cursor = p.nextCursor
            _state.update {
                it.copy(
                    items = it.items + p.items.filter { item -> id(item) !in loaded },
                    endReached = p.items.isEmpty() || p.nextCursor == null,
                    error = null,
                )
            }
        } catch (e: ApiError) {
            // Loaded items and nowMs are kept; only the error text changes.
            _state.update { it.copy(error = "Couldn't load more") }
        } finally {
            // Reset even when the fetch fails, so a later call can retry.
            loadingMore = false
        }
    }
}
