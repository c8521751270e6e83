/*
 * Renders a text button that runs ToggleBlockedAction on vm when clicked and shows a
 * BlockedToggleLabel built from blocked and ui.
 */
package feed.admin.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import feed.shared.ScreenDto

internal class BlockedToggleItem(
    private val vm: ScreensViewModel,
    private val blocked: List<ScreenDto>,
    private val ui: State<ScreensUi>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        TextButton(
            onClick = remember(vm) { ToggleBlockedAction(vm) },
            content = remember(blocked, ui) { BlockedToggleLabel(blocked, ui) },
        )
    }
}
