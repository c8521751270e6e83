/*
 * Lays out one screen card from a ScreenDto plus text the caller has already worked out: a title
 * row with the name and, when flagged, a Recent error tag, then the status note and a row of text
 * buttons. Every button just calls the lambda passed in; the only choice made here is whether
 * Remove appears.
 */
package feed.admin.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import feed.admin.ui.AdminCard
import feed.admin.ui.AdminColors
import feed.shared.ScreenDto

/**
 * One active screen: name, status note, the recent-error mark and its actions. Remove is offered
 * only while the screen is offline.
 */
@Composable
internal fun ScreenRow(
    dto: ScreenDto,
    note: String,
    hasRecentError: Boolean,
    onRename: () -> Unit,
    onRemove: () -> Unit,
    onBlock: () -> Unit,
    onProblems: () -> Unit,
) {
    AdminCard {
        Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the name take the free width, which pushes the tag to the right
                // edge.
                Text(dto.name, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                if (hasRecentError) {
                    Text("Recent error", color = AdminColors.warningOrange, fontSize = 12.sp, modifier = Modifier.padding(end = 12.dp))
                }
            }
            Text(note, color = AdminColors.textSecondary, fontSize = 13.sp)
            Row {
                TextButton(onClick = onRename) { Text("Rename") }
                // An online screen shows three buttons, Rename, Block and Problems; Remove slots
                // in after Rename only when dto.online is false.
                if (!dto.online) TextButton(onClick = onRemove) { Text("Remove") }
                TextButton(onClick = onBlock) { Text("Block") }
                TextButton(onClick = onProblems) { Text("Problems") }
            }
        }
    }
}
