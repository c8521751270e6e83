package feed.admin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lazy, paged vertical list. It renders [PagedUi.items] and calls [onLoadMore]
 * when the viewport nears the end.
 *
 * The caller supplies the search row as [header] so it scrolls away with the
 * content; empty / error states are rendered as leading items too.
 *
 * @param key stable per-row key.
 */
@Composable
fun <T> PagedList(
    ui: PagedUi<T>,
    key: (T) -> Any,
    emptyText: String,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    header: @Composable () -> Unit,
    row: @Composable (T) -> Unit,
) {
    val state = rememberLazyListState()

    // Fetch the next page when the last visible item is within 3 of the end.
    // Only fires while `ui.loaded` is set, and is re-evaluated whenever the
    // item count or loaded flag changes.
    val nearEnd by remember {
        // Recomposition happens only when the boolean flips, not on every scroll frame.
        derivedStateOf {
            // Before the first layout nothing is visible, so any list with fewer than 3 entries
            // counts as near the end.
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()
            // The total includes the header, error and empty rows. A header plus 20 rows gives 21,
            // so loading starts once index 18 is visible.
            val total = state.layoutInfo.totalItemsCount
            (last?.index ?: -1) >= total - 3
        }
    }
    // Keying on the item count reruns the effect after a page arrives while still near the end, so
    // short pages keep loading.
    LaunchedEffect(nearEnd, ui.items.size, ui.loaded) {
        if (nearEnd && ui.loaded) onLoadMore()
    }

    LazyColumn(
        state = state,
        modifier = Modifier
            .fillMaxSize()
            .background(AdminColors.background),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { header() }
        ui.error?.let { err -> item { ErrorRetry(message = err, onRetry = onRetry) } }
        if (ui.loaded && ui.items.isEmpty()) {
            item { Text(emptyText, color = AdminColors.textSecondary, fontSize = 14.sp) }
        }
        // Keys must be unique, because a duplicate key makes LazyColumn throw.
        items(ui.items, key = key) { item -> row(item) }
    }
}
