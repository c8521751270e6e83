/*
 * Serializable page of notification summaries, with an optional cursor that defaults to null.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPage(
    val items: List<NotificationSummaryDto>,
    val nextCursor: Long? = null
)
