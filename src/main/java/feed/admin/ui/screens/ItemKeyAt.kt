/*
 * Turns an index into key(items[i]); an out-of-range index throws IndexOutOfBoundsException.
 */
package feed.admin.ui.screens

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
