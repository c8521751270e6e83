package feed.admin.ui.problems

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the back button on the problems screen. */
@Composable
fun RowScope.ProblemsBackLabel() {
    // The RowScope receiver means this is only callable inside a Row-scoped content block.
    Text("← Back")
}
