/*
 * Drives CursorPager with a map of pages keyed by cursor, where null is the first page and a
 * missing key throws a server error. refresh() merges newer items on top of those already held,
 * and loadMore() appends unseen ones until a page has no next cursor. A failure sets an error text
 * and keeps the loaded items.
 */
package feed.admin.ui

import feed.admin.data.ApiError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CursorPagerTest {
    private var pages = mapOf<Long?, Page<Long>>()
    /**
     * Items are their own keys, "Couldn't load" is the failure text, and { 7L } supplies nowMs.
     */
    private val pager = CursorPager<Long>({ it }, "Couldn't load", { 7L }) { pages[it] ?: throw ApiError.Server(500) }

    @Test fun refreshMergesNewItemsOnTopAndLoadMoreAppendsUnseenOnes() = runBlocking {
        // Page null gives 3, 2 and cursor 2; page 2 gives 2, 1 and no cursor, so 2 is dropped as
        // already seen and the end is reached.
        pages = mapOf(null to Page(listOf(3L, 2L), 2L), 2L to Page(listOf(2L, 1L), null))
        pager.refresh()
        pager.loadMore()
        assertEquals(listOf(3L, 2L, 1L), pager.state.value.items)
        assertTrue(pager.state.value.endReached)

        // Refresh returns 5, 4, 3; 3 is already held, so 5 and 4 go on top of the old 3, 2, 1.
        pages = mapOf(null to Page(listOf(5L, 4L, 3L), 3L))
        pager.refresh()
        assertEquals(listOf(5L, 4L, 3L, 2L, 1L), pager.state.value.items)
        assertEquals(7L, pager.state.value.nowMs)
    }

    @Test fun failuresKeepTheLoadedItems() = runBlocking {
        // The map is empty, so the first page throws, and nothing counts as loaded.
        pager.refresh()
        assertEquals("Couldn't load", pager.state.value.error)
        assertFalse(pager.state.value.loaded)

        pages = mapOf(null to Page(listOf(2L), 2L))
        pager.refresh()
        pages = emptyMap()
        // Page 2 is missing now; the failed load-more keeps item 2 and uses its own text.
        pager.loadMore()
        assertEquals(listOf(2L), pager.state.value.items)
        assertEquals("Couldn't load more", pager.state.value.error)
        // A failed refresh likewise leaves the items in place.
        pager.refresh()
        assertEquals("Couldn't load", pager.state.value.error)
        assertEquals(listOf(2L), pager.state.value.items)
    }
}
