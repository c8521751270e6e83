/*
 * Click handler that forwards each call to vm.confirmBlock() with no arguments.
 */
package feed.admin.ui.screens

internal class ConfirmBlockAction(
    private val vm: ScreensViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.confirmBlock()
    }
}
