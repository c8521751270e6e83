/*
 * Click handler that forwards each call to vm.confirmRemove() with no arguments.
 */
package feed.admin.ui.screens

internal class ConfirmRemoveAction(
    private val vm: ScreensViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.confirmRemove()
    }
}
