package feed.admin.ui.detail

import feed.shared.DeliveryDto
import feed.shared.NotificationSummaryDto

/** UI state of the detail screen. */
data class DetailUi(val summary: NotificationSummaryDto? = null, val deliveries: List<DeliveryDto> = emptyList(), val error: String? = null)
