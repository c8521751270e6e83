/*
 * Turns an item-based key lambda into an index lookup over items.
 */
package feed.admin.ui.send

private class LuckyItemKey(private val key: (String) -> Any?, private val items: List<String>) : (Int) -> Any? { override fun invoke(i: Int): Any? = key(items[i]) }
