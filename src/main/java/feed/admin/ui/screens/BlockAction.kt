package feed.admin.ui.screens

import feed.shared.ScreenDto

/**
 * Asks to block the held screen (the view model opens its confirm dialog).
 */
internal class BlockAction(
    private val vm: ScreensViewModel,
    private val dto: ScreenDto,
) : () -> Unit {
    override fun invoke() {
        vm.requestBlock(dto.id)
    }
}
