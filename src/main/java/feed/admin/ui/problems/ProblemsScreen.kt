/*
 * Renders the problems screen. ProblemsScreen collects the view model's state with lifecycle
 * awareness, polls refresh while started, and hands the rows to PagedList, which calls back into
 * the view model's loadMore and retry. Each row is drawn by ProblemRow, which keeps its own
 * expanded flag. The zone and ui.nowMs are passed unchanged into every row, so all rows format
 * against the same clock value for one state emission.
 */
package feed.admin.ui.problems

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import feed.admin.ui.AdminCard
import feed.admin.ui.AdminColors
import feed.admin.ui.PagedList
import feed.admin.ui.PollWhileStarted
import feed.shared.ReportRowDto

import java.time.ZoneId

/**
 * Paged list of reported problems, refreshed every 15 seconds while started.
 * Tapping a row expands its message and shows the selectable detail.
 */
@Composable
fun ProblemsScreen(vm: ProblemsViewModel, title: String, onBack: () -> Unit) {
    val ui by vm.state.collectAsStateWithLifecycle()
    PollWhileStarted(vm, 15_000L) { vm.refresh() }
    // Remembered so the system zone is read once for this screen's composition rather than on
    // every recomposition.
    val zone = remember { ZoneId.systemDefault() }
    PagedList(
        ui = ui,
        key = { it.id },
        emptyText = "No problems reported.",
        onLoadMore = vm::loadMore,
        onRetry = vm::retry,
        header = {
            Column {
                TextButton(onClick = onBack) { Text("← Back to Logs") }
                Text(title, style = MaterialTheme.typography.headlineMedium)
            }
        },
    ) { r ->
        ProblemRow(r, ui.nowMs, zone)
    }
}

@Composable
private fun ProblemRow(r: ReportRowDto, nowMs: Long, zone: ZoneId) {
    // The flag lives in this row's composition, so a row starts collapsed whenever it is composed
    // anew.
    var open by remember { mutableStateOf(false) }
    AdminCard(modifier = Modifier.clickable { open = !open }) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(reportLine(r, nowMs, zone), color = AdminColors.textSecondary, fontSize = 13.sp)
            // Collapsed rows cap the message at two lines and end it with an ellipsis; expanding
            // lifts the cap to Int.MAX_VALUE.
            Text(
                r.message, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                maxLines = if (open) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // An empty detail renders nothing, even when expanded; the selection container lets
            // the detail text be selected.
            if (open && r.detail.isNotEmpty()) {
                SelectionContainer {
                    Text(
                        r.detail, color = AdminColors.textSecondary,
                        fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }
    }
}
