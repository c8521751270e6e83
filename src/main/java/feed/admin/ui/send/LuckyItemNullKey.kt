/*
 * Key function that returns null for every item, whatever it receives.
 */
package feed.admin.ui.send

internal object LuckyItemNullKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
