package feed.admin.ui.screens

/**
 * Opens or closes the blocked section of the held view model.
 */
internal class ToggleBlockedAction(
    private val vm: ScreensViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.toggleBlocked()
    }
}
