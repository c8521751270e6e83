/*
 * Click handler that forwards each call to vm.cancelBlock() with no arguments.
 */
package feed.admin.ui.screens

internal class CancelBlockAction(
    private val vm: ScreensViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.cancelBlock()
    }
}
