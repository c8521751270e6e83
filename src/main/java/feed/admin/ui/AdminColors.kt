package feed.admin.ui

import androidx.compose.ui.graphics.Color

object AdminColors {
    val Background = Color(0xFFF6F7F9)
    val Border = Color(0xFFE3E6EB)
    val Primary = Color(0xFF1D4ED8)
    val Text = Color(0xFF111827)
    val TextSecondary = Color(0xFF4B5563)
    val Dark = Color(0xFF1C222B)
    val Yellow = Color(0xFFFFC94D)
    val Missed = Color(0xFFEA7A1A)
    val MissedText = Color(0xFFC2410C)
    val Waiting = Color(0xFFD7DBE1)
    /**
     * Alias of Primary, so changing Primary also recolors received items.
     */
    val Received = Primary // received = primary blue
    val OnlineGreen = Color(0xFF16A34A)
    val WarningOrange = Color(0xFFEA580C)
    /**
     * Each Bg/Text pair below styles one chip, so change both together to keep the text readable.
     */
    val LiveBg = Color(0xFFDBEAFE) // live chip background
    val LiveText = Color(0xFF1E3A8A) // live chip text
    val ClosedBg = Color(0xFFEEF0F3) // closed chip background
    val ClosedText = Color(0xFF374151) // closed chip text
    val MissedBg = Color(0xFFFFEDD5) // missed chip background
}
