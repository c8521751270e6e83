/*
 * Serializable record of one report row: app, version and device data, a report kind, a message
 * and timestamps.
 */
package feed.shared

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class ReportRowDto(
    val id: Long,
    val source: String,
    val screenId: Long? = null,
    val screenName: String? = null,
    val app: String,
    val versionName: String,
    val versionCode: Int,
    val device: String,
    val android: String,
    val kind: feed.shared.ReportKind,
    val message: String,
    val detail: String = "",
    val at: Long,
    val createdAt: Long,
)
