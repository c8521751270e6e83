/*
 * Implements AdminApi over a Ktor HttpClient against the server URL and token held in a shared
 * SessionStore. Each endpoint builds its request with common (timeout plus optional bearer token)
 * and sends it through call. call maps transport failures to ApiError.Unreachable through execute,
 * and maps non-2xx statuses to typed ApiErrors through failure, before parse decodes the body. A
 * 401 anywhere clears the stored token and signals signedOut, so later requests go out without
 * credentials until login stores a new token. postReport skips status mapping and reports the
 * outcome as a SendResult instead of throwing.
 */
package feed.admin.data

import feed.common.SendResult
import feed.common.requestTimeout
import feed.shared.DrawResultDto
import feed.shared.DrawResultsDto
import feed.shared.ErrorDto
import feed.shared.LoginRequest
import feed.shared.LoginResponse
import feed.shared.LuckyAllowlistDto
import feed.shared.NotificationDetailDto
import feed.shared.NotificationPage
import feed.shared.NotificationSummaryDto
import feed.shared.PublishRequest
import feed.shared.ReleaseInfo
import feed.shared.RenameScreenRequest
import feed.shared.ReportDto
import feed.shared.ReportPage
import feed.shared.ScreenDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class KtorAdminApi(
    private val store: SessionStore,
    private val http: HttpClient,
) : AdminApi {

    /**
     * With one slot of extra buffer and DROP_OLDEST, tryEmit in unauthorized never suspends and
     * never fails, so a burst of 401s leaves at most one pending signal for a slow collector.
     */
    private val _signedOut = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val signedOut: SharedFlow<Unit> = _signedOut.asSharedFlow()

    private fun base(): String = store.serverUrl.trimEnd('/')

    /**
     * If no token is stored, no Authorization header is sent even when auth is true; login and
     * latestRelease pass false to send none at all.
     */
    private fun HttpRequestBuilder.common(auth: Boolean = true) {
        requestTimeout()
        if (auth) store.token?.let { bearerAuth(it) }
    }

    /**
     * Runs [block] and maps transport-level failures to [ApiError.Unreachable].
     * [ApiError]s and cancellation (a [CancellationException]) pass through unchanged.
     */
    private suspend fun execute(block: suspend () -> HttpResponse): HttpResponse = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiError) {
        throw e
    } catch (e: Exception) {
        throw ApiError.Unreachable(e)
    }

    /** [execute]s [block] and maps any non-2xx status to an [ApiError] via [failure]
     *  (which signs out on 401). On success returns the [HttpResponse] so the caller
     *  can decode the body via [parse]. */
    private suspend fun call(block: suspend () -> HttpResponse): HttpResponse {
        val resp = execute(block)
        // A 204 passes as success, while any 3xx the client hands back falls through to failure
        // and becomes ApiError.Server.
        if (resp.status.value in 200..299) return resp
        throw failure(resp)
    }

    /**
     * For 404, 409 and 400, the message comes from the body's ErrorDto when it decodes; otherwise
     * a fixed fallback is used, so a 409 with an empty body yields Conflict("Conflict").
     */
    private suspend fun failure(resp: HttpResponse): ApiError = when (resp.status) {
        HttpStatusCode.Unauthorized -> unauthorized()
        HttpStatusCode.TooManyRequests -> ApiError.TooManyAttempts()
        HttpStatusCode.NotFound -> ApiError.NotFound(resp.errorText() ?: "Not found")
        HttpStatusCode.Conflict -> ApiError.Conflict(resp.errorText() ?: "Conflict")
        HttpStatusCode.BadRequest -> ApiError.Invalid(resp.errorText() ?: "Invalid request")
        else -> ApiError.Server(resp.status.value)
    }

    /**
     * The token is cleared before the error is returned, so any request built after this point
     * carries no bearer header.
     */
    private fun unauthorized(): ApiError {
        store.token = null
        _signedOut.tryEmit(Unit)
        return ApiError.Unauthorized()
    }

    /** Decodes the JSON body of a [HttpResponse] obtained from [call], rethrowing
     *  cancellation and surfacing any other decode failure as [ApiError.Server]. */
    private suspend inline fun <reified T> HttpResponse.parse(): T = try {
        body()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The error carries the success status that was actually received (for example 200), with
        // the decode exception kept as its cause.
        throw ApiError.Server(status.value).apply { initCause(e) }
    }

    /**
     * Any body that is empty or doesn't decode as ErrorDto gives null here, which lets failure
     * pick its default text.
     */
    private suspend fun HttpResponse.errorText(): String? = try {
        body<ErrorDto>().error
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    override suspend fun login(username: String, password: String) {
        val token = call {
            http.post("${base()}/api/auth/login") {
                common(auth = false)
                contentType(ContentType.Application.Json)
                setBody(LoginRequest(username, password))
            }
        }.parse<LoginResponse>().token
        // Both fields are written only after the call and the decode have succeeded, so a rejected
        // login leaves the stored session untouched.
        store.username = username
        store.token = token // persist only once the server has accepted the credentials
    }

    override suspend fun logout() {
        // The local token is cleared whether or not the server call succeeds.
        try {
            // A 401 here goes through unauthorized and also emits signedOut; any error still
            // reaches the caller after the finally block runs.
            call { http.post("${base()}/api/auth/logout") { common() } }
        } finally {
            store.token = null
        }
    }

    override suspend fun screens(): List<ScreenDto> = call {
        http.get("${base()}/api/screens") { common() }
    }.parse()

    override suspend fun block(id: Long) {
        // Only the status is checked; the response body is never read.
        call { http.post("${base()}/api/screens/$id/block") { common() } }
    }

    override suspend fun unblock(id: Long) {
        call { http.post("${base()}/api/screens/$id/unblock") { common() } }
    }

    override suspend fun remove(id: Long) {
        call { http.post("${base()}/api/screens/$id/remove") { common() } }
    }

    override suspend fun rename(id: Long, name: String): ScreenDto = call {
        http.patch("${base()}/api/screens/$id") {
            common()
            contentType(ContentType.Application.Json)
            setBody(RenameScreenRequest(name))
        }
    }.parse()

    override suspend fun publish(text: String, secs: Int, kind: String): NotificationSummaryDto = call {
        http.post("${base()}/api/notifications") {
            common()
            contentType(ContentType.Application.Json)
            setBody(PublishRequest(text, secs, kind))
        }
    }.parse()

    override suspend fun history(cursor: Long?): NotificationPage = call {
        http.get("${base()}/api/notifications") {
            common()
            // A null cursor is omitted, so the server returns the first page; every page asks for
            // PAGE_SIZE entries.
            if (cursor != null) parameter("cursor", cursor)
            parameter("limit", PAGE_SIZE)
        }
    }.parse()

    override suspend fun detail(id: Long): NotificationDetailDto = call {
        http.get("${base()}/api/notifications/$id") { common() }
    }.parse()

    /**
     * The server wraps the list in a DTO, and only its numbers are returned.
     */
    override suspend fun luckyAllowlist(): List<String> = call {
        http.get("${base()}/api/lucky-allowlist") { common() }
    }.parse<LuckyAllowlistDto>().numbers

    override suspend fun drawResults(): List<DrawResultDto> = call {
        http.get("${base()}/api/draw-results") { common() }
    }.parse<DrawResultsDto>().entries

    /**
     * Returns the entries as decoded from the server's reply, not the list that was sent.
     */
    override suspend fun setDrawResults(entries: List<DrawResultDto>): List<DrawResultDto> = call {
        http.put("${base()}/api/draw-results") {
            common()
            contentType(ContentType.Application.Json)
            setBody(DrawResultsDto(entries))
        }
    }.parse<DrawResultsDto>().entries

    /**
     * Only NotFound becomes null; a 401, a 5xx or Unreachable still propagates to the caller.
     */
    override suspend fun latestRelease(): ReleaseInfo? = try {
        call {
            http.get("${base()}/api/app/latest") {
                common(auth = false)
                parameter("app", "admin")
            }
        }.parse<ReleaseInfo>()
    } catch (e: ApiError.NotFound) {
        // No release for admin on this server — not an error, just "no update".
        null
    }

    /**
     * execute is used instead of call, so a non-2xx status becomes a SendResult through
     * SendResult.of rather than an exception. Only transport failures are caught and turned into
     * Retry.
     */
    override suspend fun postReport(report: feed.shared.ReportDto): feed.common.SendResult = try {
        val resp = execute {
            http.post("${base()}/api/reports") {
                common()
                contentType(ContentType.Application.Json)
                setBody(report)
            }
        }
        // execute doesn't map statuses, so a 401 has to clear the stored token here.
        if (resp.status == HttpStatusCode.Unauthorized) unauthorized()
        feed.common.SendResult.of(resp.status.value)
    } catch (e: ApiError.Unreachable) {
        feed.common.SendResult.Retry
    }

    /**
     * Each null filter is left out of the query, so reports(null, null, null) requests the first
     * unfiltered page.
     */
    override suspend fun reports(screenId: Long?, source: String?, cursor: Long?): ReportPage = call {
        http.get("${base()}/api/reports") {
            common()
            if (screenId != null) parameter("screenId", screenId)
            if (source != null) parameter("source", source)
            if (cursor != null) parameter("cursor", cursor)
            parameter("limit", PAGE_SIZE)
        }
    }.parse()

    companion object {
        /** Page size requested for notification history and report lists. */
        const val PAGE_SIZE = 20
    }
}
