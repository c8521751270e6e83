package feed.admin.ui.screens

import feed.shared.ScreenDto

/**
 * Opens the problems of the held screen.
 */
internal class OpenProblemsAction(
    private val onProblems: (ScreenDto) -> Unit,
    private val dto: ScreenDto,
) : () -> Unit {
    override fun invoke() {
        onProblems(dto)
    }
}
