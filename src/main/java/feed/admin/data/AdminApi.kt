/*
 * Declares as suspend functions every server operation the admin app uses: session, screens,
 * notifications, draw results, releases, reports and the blocklist. AppGraph hands out an instance
 * wrapped in LoggingAdminApi, so server failures are logged and reported before callers see them.
 */
package feed.admin.data

import feed.common.SendResult
import feed.shared.DrawResultDto
import feed.shared.NotificationDetailDto
import feed.shared.NotificationPage
import feed.shared.NotificationSummaryDto
import feed.shared.ReleaseInfo
import feed.shared.ReportDto
import feed.shared.ReportPage
import feed.shared.ScreenDto

/**
 * All network access the admin app needs. The UI depends only on this narrow type.
 */
interface AdminApi {
    suspend fun login(username: String, password: String)
    suspend fun logout()
    suspend fun screens(): List<ScreenDto>
    suspend fun rename(id: Long, name: String): ScreenDto
    suspend fun publish(text: String, secs: Int, kind: String): NotificationSummaryDto
    suspend fun history(cursor: Long?): NotificationPage
    suspend fun detail(id: Long): NotificationDetailDto
    suspend fun remove(id: Long)
    suspend fun drawResults(): List<DrawResultDto>
    suspend fun setDrawResults(entries: List<DrawResultDto>): List<DrawResultDto>
    /**
     * The update controller built in AppGraph calls this, and the result may be null.
     */
    suspend fun latestRelease(): ReleaseInfo?
    suspend fun postReport(report: ReportDto): SendResult

    // Diagnosis reports, paged by `cursor`.
    suspend fun reports(screenId: Long?, source: String?, cursor: Long?): ReportPage

    // User blocklist.
    suspend fun block(id: Long)
    suspend fun unblock(id: Long)
    suspend fun luckyAllowlist(): List<String>
}
