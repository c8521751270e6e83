/*
 * Serializable record pairing one notification summary with the list of its deliveries.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDetailDto(
    val summary: NotificationSummaryDto,
    val deliveries: List<DeliveryDto>
)
