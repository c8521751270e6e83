/*
 * Content-type function that ignores its argument and always returns null.
 */
package feed.admin.ui.screens

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
