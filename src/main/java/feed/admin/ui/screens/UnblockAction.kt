/*
 * Click handler that passes b.id to vm.unblock each time it runs.
 */
package feed.admin.ui.screens

import feed.shared.ScreenDto

internal class UnblockAction(
    private val vm: ScreensViewModel,
    private val b: ScreenDto,
) : () -> Unit {
    override fun invoke() {
        vm.unblock(b.id)
    }
}
