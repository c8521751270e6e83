package feed.admin.ui.screens

import feed.shared.ScreenDto

/**
 * Asks to remove the held screen (the view model opens its confirm dialog).
 */
internal class RemoveAction(
    private val vm: ScreensViewModel,
    private val dto: ScreenDto,
) : () -> Unit {
    override fun invoke() {
        vm.requestRemove(dto.id)
    }
}
