/*
 * Shows an admin history of sent notifications as a paged list of clickable cards, each with a
 * time label, a live or closed status chip, two lines of text, a stacked delivery bar and a
 * summary line. HistoryScreen collects the view model's state with lifecycle awareness, registers
 * refresh with PollWhileStarted, and passes the state to PagedList. PagedList is wired to loadMore
 * and retry and renders each item through HistoryRow. Every row gets the same nowMs from the
 * state, so all relative time and status labels in one frame are computed against one clock value.
 */
package feed.admin.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.ui.AdminColors
import feed.admin.ui.PagedList
import feed.admin.ui.PollWhileStarted
import feed.admin.ui.AdminCard
import feed.shared.NotificationSummaryDto
import java.time.ZoneId

@Composable
fun HistoryScreen(vm: HistoryViewModel, onOpen: (Long) -> Unit) {
    val state by vm.state.collectAsStateWithLifecycle()
    PollWhileStarted(vm) { vm.refresh() }
    // The zone is remembered, so it is read once when this composable first enters composition and
    // stays fixed across recompositions.
    val zone = remember { ZoneId.systemDefault() }
    // Keying items by id lets rows keep their identity when polling inserts or reorders
    // notifications.
    PagedList(
        ui = state,
        key = { it.id },
        emptyText = "No notifications yet.",
        onLoadMore = vm::loadMore,
        onRetry = vm::retry,
        header = {
            // Colour legend for the stacked delivery bar
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                LegendChip("Received", AdminColors.received)
                LegendChip("Missed", AdminColors.missed)
                LegendChip("Waiting", AdminColors.waiting)
            }
        },
    ) { item ->
        HistoryRow(item, state.nowMs, zone) { onOpen(item.id) }
    }
}

/**
 * Lays out one notification card; the whole card is the click target and reports the row's id
 * through onClick.
 */
@Composable
private fun HistoryRow(
    dto: NotificationSummaryDto,
    nowMs: Long,
    zone: ZoneId,
    onClick: () -> Unit,
) {
    AdminCard(modifier = Modifier.clickable(onClick = onClick)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    whenLabel(dto.publishedAt, nowMs, zone),
                    Modifier.weight(1f),
                    color = AdminColors.textSecondary,
                    fontSize = 13.sp,
                )
                // The chip's colours come only from dto.live, while its wording is derived from
                // the notification and nowMs.
                StatusChip(dto.live, statusChip(dto, nowMs))
            }
            Text(
                dto.text,
                fontWeight = FontWeight.Medium,
                fontSize = 16.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            StackedBar(dto)
            Text(summaryLine(dto), color = AdminColors.textSecondary, fontSize = 13.sp)
        }
    }
}

@Composable
private fun StatusChip(live: Boolean, label: String) {
    // Background and text colours are switched together, so a chip is always drawn in a matching
    // live or closed pair.
    val bg = if (live) AdminColors.liveBg else AdminColors.closedBg
    val fg = if (live) AdminColors.liveText else AdminColors.closedText
    Text(
        label,
        modifier = Modifier
            .background(bg, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = fg,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun StackedBar(dto: NotificationSummaryDto) {
    // Clamping to 1 avoids dividing by zero for a notification with no recipients; in that case
    // every segment is skipped and only the track colour shows.
    val total = dto.total.coerceAtLeast(1)
    // For example, total 10, received 6, missed 1 gives waiting 3 and weights 0.6, 0.1 and 0.3. If
    // received plus missed exceeds total, waiting clamps to 0.
    val waiting = (dto.total - dto.received - dto.missed).coerceAtLeast(0)
    // Row weights share out the width relative to one another, so the drawn segments always fill
    // the bar. The waiting-coloured background is visible only when no segment is drawn.
    Row(
        Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(AdminColors.waiting),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment is emitted only for a positive count because Modifier.weight rejects a zero
        // weight.
        if (dto.received > 0) Box(
            Modifier
                .weight(dto.received.toFloat() / total)
                .fillMaxSize()
                .background(AdminColors.received)
        )
        if (dto.missed > 0) Box(
            Modifier
                .weight(dto.missed.toFloat() / total)
                .fillMaxSize()
                .background(AdminColors.missed)
        )
        if (waiting > 0) Box(
            Modifier
                .weight(waiting.toFloat() / total)
                .fillMaxSize()
                .background(AdminColors.waiting)
        )
    }
}

/**
 * Uses the same AdminColors as the bar segments, so the header legend matches the bars.
 */
@Composable
private fun LegendChip(text: String, color: Color) = Row(verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(10.dp).background(color, CircleShape))
    Spacer(Modifier.width(6.dp))
    Text(text, color = AdminColors.textSecondary, fontSize = 13.sp)
}
