/*
 * Serializable report record with the app build, device, kind and message; detail is optional and
 * defaults to empty.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class ReportDto(
    val app: String,
    val versionName: String,
    val versionCode: Int,
    val device: String,
    val android: String,
    val kind: ReportKind,
    val message: String,
    val detail: String = "",
    val at: Long,
)
