/*
 * Click handler that forwards each call to vm.cancelRemove() with no arguments.
 */
package feed.admin.ui.screens

internal class CancelRemoveAction(
    private val vm: ScreensViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.cancelRemove()
    }
}
