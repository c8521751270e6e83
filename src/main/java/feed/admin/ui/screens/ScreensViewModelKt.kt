@file:JvmName("ScreensViewModelKt")

package feed.admin.ui.screens

import feed.admin.ui.history.formatTime
import feed.admin.ui.history.isSameDay
import feed.shared.ScreenDto
import java.time.ZoneId
import java.util.Locale

internal const val EMPTY_SCREENS_TEXT =
    "No screens yet – open FlashBoard on a TV and it will appear here."

internal const val REMOVE_CONFLICT_TEXT = "Can't remove – that screen just came online."

internal const val UNBLOCKED_NOTICE = "Unblocked – the TV will rejoin within 5 minutes"

internal fun removePrompt(screen: ScreenDto) =
    "Remove ${screen.name} from the list? It comes back by itself if the device reconnects."

internal fun blockPrompt(screen: ScreenDto) =
    "Block ${screen.name}? It will stop receiving notices and can't rejoin until you unblock it."

/**
 * The status line under a screen's name: live state, what it’s playing, and when it was last
 * seen (time of day for today, calendar date for older), with the reported app version appended
 * when known.
 */
internal fun screenNote(
    screen: ScreenDto,
    nowMs: Long,
    zone: ZoneId,
    locale: Locale = Locale.getDefault(),
): String {
    val lastSeenAt = screen.lastSeenAt
    val base = when {
        // Online takes priority, so lastSeenAt is ignored while online.
        screen.online -> screen.currentClip?.let { "Online · playing $it" } ?: "Online"
        lastSeenAt != null ->
            "Offline · last seen " + formatTime(
                lastSeenAt, zone, locale,
                if (isSameDay(lastSeenAt, nowMs, zone)) "h:mm a" else "MMM d",
            )
        else -> "Offline · never connected"
    }
    // A null or blank version adds nothing; otherwise " · v" plus the version is appended.
    return if (screen.appVersion.isNullOrBlank()) base else "$base · v${screen.appVersion}"
}

/**
 * Whether the device reported an error within the last 24h.
 */
internal fun hasRecentError(screen: ScreenDto, nowMs: Long): Boolean {
    // A missing timestamp or an empty message both mean no recent error.
    val lastErrorAt = screen.lastErrorAt ?: return false
    // 24 * 3600_000 is 86,400,000 ms; exactly 24h still counts, as does a timestamp after nowMs.
    return !screen.lastError.isNullOrEmpty() && nowMs - lastErrorAt <= 24 * 3600_000L
}
