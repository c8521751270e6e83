package feed.admin.ui

import androidx.compose.ui.graphics.Color

object AdminColors {
    val background = Color(0xFFF6F7F9)
    val border = Color(0xFFE3E6EB)
    val primary = Color(0xFF1D4ED8)
    val text = Color(0xFF111827)
    val textSecondary = Color(0xFF4B5563)
    val dark = Color(0xFF1C222B)
    val yellow = Color(0xFFFFC94D)
    val missed = Color(0xFFEA7A1A)
    val missedText = Color(0xFFC2410C)
    val waiting = Color(0xFFD7DBE1)
    /**
     * Alias of primary, so changing primary also recolors received items.
     */
    val received = primary // received = primary blue
    val onlineGreen = Color(0xFF16A34A)
    val warningOrange = Color(0xFFEA580C)
    /**
     * Each Bg/Text pair below styles one chip, so change both together to keep the text readable.
     */
    val liveBg = Color(0xFFDBEAFE) // live chip background
    val liveText = Color(0xFF1E3A8A) // live chip text
    val closedBg = Color(0xFFEEF0F3) // closed chip background
    val closedText = Color(0xFF374151) // closed chip text
    val missedBg = Color(0xFFFFEDD5) // missed chip background
}
