/*
 * Serializable summary of one notification: text, timing and delivery counts.
 */
package feed.shared

import kotlinx.serialization.Serializable

/**
 * Input may omit kind; it then decodes as null.
 */
@Serializable
data class NotificationSummaryDto(
    val id: Long,
    val text: String,
    val displaySeconds: Int,
    val publishedAt: Long,
    val expiresAt: Long,
    val live: Boolean,
    val onlineAtPublish: Int,
    val total: Int,
    val received: Int,
    val missed: Int,
    val waiting: Int,
    val kind: String? = null,
)
