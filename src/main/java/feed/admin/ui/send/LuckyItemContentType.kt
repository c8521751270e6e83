/*
 * Turns an item-based content-type lambda into an index lookup over items.
 */
package feed.admin.ui.send

private class LuckyItemContentType(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
