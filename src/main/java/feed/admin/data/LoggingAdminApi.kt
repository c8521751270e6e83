package feed.admin.data

import feed.common.LogRing
import feed.shared.DrawResultDto
import feed.shared.ReportDto

/**
 * A decorating [AdminApi]: it delegates every call to an inner [d] and hooks
 * two things around it:
 *  1. records a lifecycle breadcrumb to [LogRing] around sign-in/out and the
 *     publish action, and
 *  2. relays every [ApiError.Server] it sees to [onServerError] together with
 *     the failing request description.
 *
 * Exceptions are always rethrown so call-sites keep their existing error handling.
 * [drawResults], [luckyAllowlist], [postReport] and [setDrawResults] are pure
 * pass-through.
 */
class LoggingAdminApi(
    private val d: AdminApi,
    private val onServerError: (ApiError.Server, String) -> Unit = { _, _ -> },
) : AdminApi {

    // Only ApiError.Server is relayed. Any other exception passes through without reaching
    // onServerError.
    private suspend fun <T> hooked(what: String, block: suspend () -> T): T =
        try { block() } catch (e: ApiError.Server) {
            runCatching { onServerError(e, what) }   // never let reporting mask the real error
            throw e
        }

    // The failure breadcrumb records only the exception class, never the username or password.
    // Server errors reach onServerError inside hooked before this catch logs and rethrows.
    override suspend fun login(username: String, password: String) = try {
        hooked("POST /api/auth/login") { d.login(username, password) }.also { LogRing.log("auth", "sign-in ok") }
    } catch (e: Exception) { LogRing.log("auth", "sign-in failed: ${e::class.simpleName}"); throw e }

    override suspend fun logout() {
        // Logged before the call, so the sign-out breadcrumb is kept even when logout throws.
        LogRing.log("auth", "sign-out")
        hooked("POST /api/auth/logout") { d.logout() }
    }

    override suspend fun screens() = hooked("GET /api/screens") { d.screens() }

    override suspend fun block(id: Long) = hooked("POST /api/screens/block") { d.block(id) }
    override suspend fun unblock(id: Long) = hooked("POST /api/screens/unblock") { d.unblock(id) }
    override suspend fun remove(id: Long) = hooked("POST /api/screens/remove") { d.remove(id) }
    // The description embeds the id, so relayed errors name the specific screen.
    override suspend fun rename(id: Long, name: String) = hooked("PATCH /api/screens/$id") { d.rename(id, name) }

    // The breadcrumb is written only after a successful publish. A throw skips it.
    override suspend fun publish(text: String, secs: Int, kind: String) =
        hooked("POST /api/notifications") { d.publish(text, secs, kind) }.also { r ->
            LogRing.log("publish", "ok id=${r.id}")
        }

    override suspend fun history(cursor: Long?) = hooked("GET /api/notifications") { d.history(cursor) }
    override suspend fun detail(id: Long) = hooked("GET /api/notifications/$id") { d.detail(id) }

    override suspend fun latestRelease() = hooked("GET /api/app/latest") { d.latestRelease() }

    override suspend fun reports(screenId: Long?, source: String?, cursor: Long?) =
        hooked("GET /api/reports") { d.reports(screenId, source, cursor) }

    // These bypass hooked, so their server errors are never relayed to onServerError.
    override suspend fun drawResults() = d.drawResults()
    override suspend fun luckyAllowlist() = d.luckyAllowlist()
    override suspend fun postReport(report: ReportDto) = d.postReport(report)

    override suspend fun setDrawResults(entries: List<DrawResultDto>) =
        d.setDrawResults(entries)
}
