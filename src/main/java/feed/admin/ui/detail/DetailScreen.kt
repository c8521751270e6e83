/*
 * Renders the detail view for one published notification: it collects the view model's state, asks
 * the view model to refresh through PollWhileStarted, and lays out a back link, an optional error
 * with retry and, only when a summary is present, a meta caption, the text, three count tiles and
 * a card of per-screen delivery rows. metaLine builds the caption from the summary and the current
 * time. StatTile and DeliveryRow draw the repeated pieces. One remembered time zone is shared by
 * the caption and every row. Deliveries are drawn only inside the summary block, so a state with
 * deliveries but no summary shows no rows.
 */
package feed.admin.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.ui.AdminCard
import feed.admin.ui.AdminColors
import feed.admin.ui.ErrorRetry
import feed.admin.ui.PollWhileStarted
import feed.admin.ui.history.deliveryLine
import feed.admin.ui.history.formatTime
import feed.admin.ui.history.whenLabel
import feed.shared.DeliveryDto
import feed.shared.DeliveryStatus
import feed.shared.NotificationSummaryDto
import java.time.ZoneId
import java.util.Locale

/**
 * Delivery detail screen.
 *
 * A single scrolling column with a "‹ Back" link, the summary block
 * (meta line, notification text, three count tiles) and the list of
 * per-screen deliveries.
 */
@Composable
fun DetailScreen(
    vm: DetailViewModel,
    onBack: () -> Unit,
) {
    // Collection runs only while the lifecycle is at least STARTED, so a backgrounded screen stops
    // reading state.
    val state by vm.state.collectAsStateWithLifecycle()
    PollWhileStarted(vm) { vm.refresh() }
    // Remembered, so the system zone is read once while this composable stays in composition; a
    // zone change made meanwhile is not picked up.
    val tz = remember { ZoneId.systemDefault() }

    // verticalScroll comes before padding, so the 16/20dp padding sits inside the scrolled content
    // and scrolls with it.
    Column(
        Modifier
            .fillMaxSize()
            .background(AdminColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "‹ Back",
            color = AdminColors.primary,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
            modifier = Modifier
                .clickable(onClick = onBack)
                .padding(vertical = 4.dp),
        )

        // Error and summary are checked independently, so a stale summary can still show below an
        // error.
        state.error?.let { err -> ErrorRetry(err, vm::retry) }

        state.summary?.let { summary ->
            val meta = metaLine(summary, System.currentTimeMillis(), tz)
            Text(meta, color = AdminColors.textSecondary, fontSize = 13.sp)
            Text(summary.text, style = MaterialTheme.typography.headlineMedium)

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile gets weight 1, splitting the row width minus the two 10dp gaps into
                // equal thirds.
                StatTile("Received" , summary.received    .toString(), AdminColors.received,  Modifier.weight(1f))
                StatTile("Missed"   , summary.missed      .toString(), AdminColors.missedText, Modifier.weight(1f))
                StatTile("Online at send", summary.onlineAtPublish.toString(), AdminColors.text, Modifier.weight(1f))
            }

            Text("Screens", fontWeight = FontWeight.SemiBold, fontSize = 16.sp)

            AdminCard {
                // Rows separated by 1dp dividers, none after the last one.
                state.deliveries.forEachIndexed { index, dto ->
                    DeliveryRow(dto, tz)
                    // With three rows, indices 0 and 1 get a divider and index 2 does not; an
                    // empty list has lastIndex -1, so nothing is drawn.
                    if (index < state.deliveries.lastIndex) {
                        // fillMaxWidth fixes the width first, so size(1.dp) ends up setting only
                        // the 1dp height.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .size(1.dp)
                                .background(AdminColors.border),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds e.g. "<when label> · shown for 30 s", plus " · closed 3:05 pm" when the notification is
 * no longer live.
 */
private fun metaLine(
    s: NotificationSummaryDto,
    nowMs: Long,
    tz: ZoneId,
): String {
    val parts = mutableListOf(
        whenLabel(s.publishedAt, nowMs, tz, Locale.getDefault()).lowercaseAmPm(),
        "shown for ${s.displaySeconds} s",
    )
    if (!s.live) {
        // The closing time uses a fixed "h:mm a" pattern with the default locale, so the AM/PM
        // marker is locale dependent.
        parts += "closed ${formatTime(s.expiresAt, tz, Locale.getDefault(), "h:mm a")}".lowercaseAmPm()
    }
    return parts.joinToString(" · ")
}

/**
 * Replaces every uppercase "AM"/"PM" anywhere in the string, not just the marker; markers from
 * other locales pass through unchanged.
 */
private fun String.lowercaseAmPm(): String = replace("AM", "am").replace("PM", "pm")

@Composable
private fun StatTile(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier,
) {
    // The caller's modifier goes on the card, so the Row weight sizes the whole tile.
    AdminCard(modifier = modifier) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(value, color = color, fontWeight = FontWeight.SemiBold, fontSize = 26.sp)
            Text(label, color = AdminColors.textSecondary, fontSize = 12.sp)
        }
    }
}

@Composable
private fun DeliveryRow(dto: DeliveryDto, tz: ZoneId) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Used as an expression, this when must cover every DeliveryStatus; a new status must be
        // added here and in the icon when below.
        val (bg, fg) = when (dto.status) {
            DeliveryStatus.received -> AdminColors.liveBg      to AdminColors.received
            DeliveryStatus.missed   -> AdminColors.missedBg    to AdminColors.missedText
            DeliveryStatus.waiting  -> AdminColors.closedBg    to AdminColors.textSecondary
        }
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(bg, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            when (dto.status) {
                DeliveryStatus.received -> Icon(
                    Icons.Filled.Check,
                    contentDescription = "Received",
                    tint = fg,
                    modifier = Modifier.size(18.dp),
                )
                DeliveryStatus.missed -> Icon(
                    Icons.Filled.Close,
                    contentDescription = "Missed",
                    tint = fg,
                    modifier = Modifier.size(18.dp),
                )
                // The waiting badge is plain text with no content description, unlike the two
                // icons.
                DeliveryStatus.waiting -> Text(
                    "…",
                    color = fg,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all width left after the 32dp badge and the 12dp spacer.
        Column(Modifier.weight(1f)) {
            Text(dto.screenName, fontWeight = FontWeight.Medium, fontSize = 15.sp)
            Text(
                deliveryLine(dto, tz),
                color = AdminColors.textSecondary,
                fontSize = 13.sp,
            )
        }
    }
}
