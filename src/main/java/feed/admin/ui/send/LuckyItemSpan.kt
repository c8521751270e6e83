/*
 * Turns an item-based span lambda into an index lookup, calling it with the grid's span scope as
 * receiver.
 */
package feed.admin.ui.send

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class LuckyItemSpan(private val span: LazyGridItemSpanScope.(String) -> GridItemSpan, private val items: List<String>) : (LazyGridItemSpanScope, Int) -> GridItemSpan { override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = scope.span(items[i]) }
