package feed.admin.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import feed.shared.ScreenDto

/**
 * The blocked section's toggle label: "Blocked (n)" with an arrow that says whether it is open.
 */
internal fun BlockedToggleLabel(
    blocked: List<ScreenDto>,
    ui: State<ScreensUi>,
): @Composable RowScope.() -> Unit = {
    Text("Blocked (${blocked.size}) " + if (ui.value.blockedOpen) "▲" else "▼")
}
