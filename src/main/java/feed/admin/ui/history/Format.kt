package feed.admin.ui.history

import feed.shared.DeliveryDto
import feed.shared.DeliveryStatus
import feed.shared.NotificationSummaryDto

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * DateTimeFormatter is immutable and thread-safe, so one cached instance can be shared across
 * threads. The map grows with each distinct pattern and locale pair and is never cleared.
 */
private val formatters = ConcurrentHashMap<Pair<String, Locale>, DateTimeFormatter>()

/** "Live · 42 min left" for a live send, "Closed" otherwise. Minutes are rounded up, never below 1. */
fun statusChip(s: NotificationSummaryDto, nowMs: Long): String =
    if (s.live) "Live · ${(((s.expiresAt - nowMs).coerceAtLeast(0) + 59_999) / 60_000L)
        .coerceAtLeast(1)} min left" else "Closed"

/** "7 of 12 received so far · 5 waiting" (live) / "11 received · 1 missed" (closed). */
fun summaryLine(s: NotificationSummaryDto): String =
    if (s.live) "${s.received} of ${s.total} received so far · ${s.waiting} waiting"
    else "${s.received} received · ${s.missed} missed"

/** Formats [ms] in [zone]; formatters are cached per pattern and locale. */
fun formatTime(ms: Long, zone: ZoneId, locale: Locale, pattern: String): String =
    formatters
        .getOrPut(pattern to locale) { DateTimeFormatter.ofPattern(pattern, locale) }
        .format(Instant.ofEpochMilli(ms).atZone(zone))

/** True when the two instants fall on the same calendar day in [zone]. */
fun isSameDay(a: Long, b: Long, zone: ZoneId): Boolean =
    Instant.ofEpochMilli(a).atZone(zone).toLocalDate() ==
        Instant.ofEpochMilli(b).atZone(zone).toLocalDate()

/** One delivery row value: "Received 10:32 AM · reconnected late" / "Missed · offline since 11:10 AM". */
fun deliveryLine(
    d: DeliveryDto,
    zone: ZoneId,
    locale: Locale = Locale.getDefault(),
): String =
    when (d.status) {
        // Received rows show seconds. With no receivedAt the line is just "Received".
        DeliveryStatus.received ->
            "Received" +
                (d.receivedAt?.let { " " + formatTime(it, zone, locale, "h:mm:ss a") } ?: "") +
                (if (d.late) " · reconnected late" else "")
        // A missed delivery with no lastSeenAt is shown as never connected.
        DeliveryStatus.missed ->
            d.lastSeenAt?.let { "Missed · offline since ${formatTime(it, zone, locale, "h:mm a")}" }
                ?: "Missed · never connected"
        DeliveryStatus.waiting -> "Waiting…"
    }

/** Detail-header label: "Today · 11:58 AM" / "Yesterday · 5:00 PM" / "Jun 30 · 5:00 PM". */
fun whenLabel(
    ms: Long,
    nowMs: Long,
    zone: ZoneId,
    locale: Locale = Locale.getDefault(),
): String {
    val time = formatTime(ms, zone, locale, "h:mm a")
    // Both days are calendar dates in the given zone, so 11:59 PM the night before counts as
    // yesterday even when it was minutes ago. Future days fall through to the "MMM d" form.
    val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
    return when {
        isSameDay(ms, nowMs, zone) -> "Today · $time"
        Instant.ofEpochMilli(ms).atZone(zone).toLocalDate() == today.minusDays(1) -> "Yesterday · $time"
        else -> "${formatTime(ms, zone, locale, "MMM d")} · $time"
    }
}
