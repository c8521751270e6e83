package feed.admin.ui

/** One fetched page for [CursorPager]: its items and the cursor of the next page, null at the end. */
data class Page<T>(val items: List<T>, val nextCursor: Long?)
