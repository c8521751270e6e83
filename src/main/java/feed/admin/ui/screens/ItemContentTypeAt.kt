/*
 * Turns an index into contentType(items[i]); an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package feed.admin.ui.screens

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
