package feed.shared

import kotlinx.serialization.Serializable

/** One page of reports + the cursor for the next page. */
@Serializable
data class ReportPage(
    val items: List<ReportRowDto>,
    val nextCursor: Long? = null,
)
