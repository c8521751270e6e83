/*
 * Click action that passes its stored number to onNumber on each invocation.
 */
package feed.admin.ui.send

internal class PickNumberAction(private val onNumber: (String) -> Unit, private val n: String) : () -> Unit { override operator fun invoke() { onNumber(n) } }
