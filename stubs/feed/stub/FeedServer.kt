// Stand-in for the feed server, which is not part of this repo (it also commands the TV screens).
// Serves the admin app's calls (KtorAdminApi is the list) on 127.0.0.1 from in-memory state,
// seeded from stubs/seed.json; every answer is computed from that state and what it was sent.
// Run: `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=feed.stub.FeedServerKt -Dexec.args=8080`
package feed.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import feed.shared.DeliveryDto
import feed.shared.DeliveryStatus
import feed.shared.DrawResultDto
import feed.shared.DrawResultsDto
import feed.shared.ErrorDto
import feed.shared.LoginRequest
import feed.shared.LoginResponse
import feed.shared.LuckyAllowlistDto
import feed.shared.LuckyConfigDto
import feed.shared.NotificationDetailDto
import feed.shared.NotificationPage
import feed.shared.NotificationSummaryDto
import feed.shared.PublishRequest
import feed.shared.ReleaseInfo
import feed.shared.RenameScreenRequest
import feed.shared.ReportDto
import feed.shared.ReportPage
import feed.shared.ReportRowDto
import feed.shared.Rules
import feed.shared.ScreenDto
import feed.shared.feedJson
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/** The seed: input data the stand-in starts from. */
@Serializable
data class Seed(
    val users: Map<String, String>,
    val screens: List<ScreenDto>,
    val luckyAllowlist: List<String>,
    val releases: Map<String, ReleaseInfo> = emptyMap(),
    val reports: List<ReportRowDto> = emptyList(),
    val drawResults: List<DrawResultDto> = emptyList(),
) {
    companion object {
        fun load(file: File = File("stubs/seed.json")): Seed = feedJson.decodeFromString(file.readText())
    }
}

class FeedServer(seed: Seed = Seed.load(), port: Int = 0, private val clock: () -> Long = System::currentTimeMillis) {
    private class Delivery(val screenId: Long, var status: DeliveryStatus, var receivedAt: Long?)
    private class Sent(val id: Long, val text: String, val kind: String, val displaySeconds: Int, val publishedAt: Long,
                       val onlineAtPublish: Int, val deliveries: List<Delivery>)
    private class Reply(val status: Int, val body: String?)

    private val users = seed.users
    private val allowlist = seed.luckyAllowlist
    private val releases = seed.releases
    private val screens = seed.screens.associateBy { it.id }.toMutableMap()
    private val reports = seed.reports.toMutableList()
    private var drawResults = seed.drawResults
    private val sent = mutableListOf<Sent>()
    private val tokens = mutableSetOf<String>()
    private val failedLogins = mutableMapOf<String, MutableList<Long>>()
    private val lock = Any()

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
        start()
    }

    /** Base URL, the value for the Login screen's server field. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    fun stop() = http.stop(0)

    /** Changes one screen, as its TV would by reporting in; a screen that comes online receives
     *  the live notifications waiting for it. */
    fun updateScreen(id: Long, change: (ScreenDto) -> ScreenDto) = synchronized(lock) {
        val screen = change(screens.getValue(id))
        screens[id] = screen
        if (screen.online) {
            val now = clock()
            sent.filter(::live).flatMap { it.deliveries }
                .filter { it.screenId == id && it.status == DeliveryStatus.waiting }
                .forEach { it.status = DeliveryStatus.received; it.receivedAt = now }
        }
    }

    /** Signs every session out, as an operator's password change would. */
    fun revokeTokens() = synchronized(lock) { tokens.clear() }

    private fun answer(ex: HttpExchange) {
        val reply = try {
            synchronized(lock) { route(ex) }
        } catch (e: Exception) {
            error(400, "Bad request: ${e.message}")
        }
        val bytes = reply.body?.toByteArray()
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
    }

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path.trimEnd('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body by lazy { ex.requestBody.readBytes().decodeToString() }
        if (method == "POST" && path == "/api/auth/login") return login(feedJson.decodeFromString(body))
        if (method == "GET" && path == "/api/app/latest") {
            return releases[query["app"]]?.let { ok(it) } ?: error(404, "No release for ${query["app"]}")
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token !in tokens) return error(401, "Sign in first")
        val parts = path.split('/').drop(1)
        val screenId = parts.getOrNull(2)?.toLongOrNull()
        return when {
            method == "POST" && path == "/api/auth/logout" -> { tokens.remove(token); Reply(204, null) }
            method == "GET" && path == "/api/screens" -> ok(screens.values.toList())
            parts.take(2) == listOf("api", "screens") && screenId != null -> screenCall(method, screenId, parts.getOrNull(3), body)
            method == "POST" && path == "/api/notifications" -> publish(feedJson.decodeFromString(body))
            method == "GET" && path == "/api/notifications" -> notificationPage(query)
            method == "GET" && parts.take(2) == listOf("api", "notifications") && screenId != null ->
                sent.find { it.id == screenId }?.let { ok(NotificationDetailDto(summary(it), deliveries(it))) }
                    ?: error(404, "Notification not found")
            method == "GET" && path == "/api/lucky-allowlist" -> ok(LuckyAllowlistDto(allowlist))
            method == "GET" && path == "/api/draw-results" -> ok(DrawResultsDto(drawResults))
            method == "PUT" && path == "/api/draw-results" -> setDrawResults(feedJson.decodeFromString<DrawResultsDto>(body).entries)
            method == "POST" && path == "/api/reports" -> postReport(feedJson.decodeFromString(body))
            method == "GET" && path == "/api/reports" -> reportPage(query)
            else -> error(404, "No such call: $method $path")
        }
    }

    private fun login(req: LoginRequest): Reply {
        val now = clock()
        val failures = failedLogins.getOrPut(req.username) { mutableListOf() }
        failures.removeAll { now - it >= LOCK_WINDOW_MS }
        if (failures.size >= MAX_FAILED_LOGINS) return error(429, "Too many attempts")
        if (users[req.username] != req.password) {
            failures += now
            return error(401, "Wrong username or password")
        }
        val token = UUID.randomUUID().toString()
        tokens += token
        return ok(LoginResponse(token))
    }

    private fun screenCall(method: String, id: Long, action: String?, body: String): Reply {
        val screen = screens[id] ?: return error(404, "Screen not found")
        return when {
            method == "PATCH" && action == null -> {
                val name = feedJson.decodeFromString<RenameScreenRequest>(body).name.trim()
                if (name.isEmpty() || name.length > Rules.Limits.SCREEN_NAME) {
                    return error(400, "Name must be 1 to ${Rules.Limits.SCREEN_NAME} characters")
                }
                ok(screen.copy(name = name).also { screens[id] = it })
            }
            method == "POST" && action == "remove" -> {
                if (screen.online) return error(409, "Screen is online")
                screens.remove(id)
                Reply(204, null)
            }
            method == "POST" && (action == "block" || action == "unblock") -> {
                screens[id] = screen.copy(blocked = action == "block")
                Reply(204, null)
            }
            else -> error(404, "No such call: $method screens/$action")
        }
    }

    private fun publish(req: PublishRequest): Reply {
        val now = clock()
        val (text, seconds) = when (req.kind) {
            Rules.KIND_LUCKY -> {
                val number = Rules.luckyNumber(req.text)?.takeIf { it in allowlist }
                    ?: return error(400, "Not an allowed lucky number")
                val hour = "%02d:00".format(Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).hour)
                drawResults = (drawResults.filter { it.time != hour } + DrawResultDto(hour, number)).sortedBy { it.time }
                number to LuckyConfigDto().displaySeconds
            }
            Rules.KIND_TEXT, null -> {
                val text = Rules.validateText(req.text)
                    ?: return error(400, "Text must be 1 to ${Rules.MAX_TEXT_CODE_POINTS} characters")
                if (req.displaySeconds !in Rules.DISPLAY_SECONDS) return error(400, "Display time must be 1, 2 or 3 minutes")
                text to req.displaySeconds
            }
            else -> return error(400, "Unknown kind ${req.kind}")
        }
        val active = screens.values.filter { !it.blocked }
        val deliveries = active.map {
            if (it.online) Delivery(it.id, DeliveryStatus.received, now) else Delivery(it.id, DeliveryStatus.waiting, null)
        }
        val item = Sent((sent.maxOfOrNull { it.id } ?: 0) + 1, text, req.kind ?: Rules.KIND_TEXT, seconds, now,
            active.count { it.online }, deliveries)
        sent += item
        return ok(summary(item))
    }

    private fun live(s: Sent) = clock() < s.publishedAt + Rules.LIVE_WINDOW_MS

    private fun deliveries(s: Sent): List<DeliveryDto> = s.deliveries.map { d ->
        val screen = screens[d.screenId]
        val status = if (d.status == DeliveryStatus.waiting && !live(s)) DeliveryStatus.missed else d.status
        DeliveryDto(d.screenId, screen?.name ?: "Removed screen", status, d.receivedAt, screen?.lastSeenAt,
            late = d.receivedAt != null && d.receivedAt!! - s.publishedAt > Rules.LATE_THRESHOLD_MS)
    }

    private fun summary(s: Sent): NotificationSummaryDto {
        val statuses = deliveries(s).map { it.status }
        return NotificationSummaryDto(s.id, s.text, s.displaySeconds, s.publishedAt, s.publishedAt + Rules.LIVE_WINDOW_MS,
            live(s), s.onlineAtPublish, statuses.size, statuses.count { it == DeliveryStatus.received },
            statuses.count { it == DeliveryStatus.missed }, statuses.count { it == DeliveryStatus.waiting }, s.kind)
    }

    private fun notificationPage(query: Map<String, String>): Reply {
        val (items, next) = page(sent.sortedByDescending { it.id }, query) { it.id }
        return ok(NotificationPage(items.map(::summary), next))
    }

    private fun setDrawResults(entries: List<DrawResultDto>): Reply {
        entries.forEach {
            if (Rules.hourFromText(it.time) != it.time) return error(400, "Time must be a whole hour HH:00: ${it.time}")
            if (Rules.luckyNumber(it.number) != it.number) return error(400, "Number must be three digits: ${it.number}")
        }
        if (entries.map { it.time }.toSet().size != entries.size) return error(400, "Duplicate time")
        drawResults = entries.sortedBy { it.time }
        return ok(DrawResultsDto(drawResults))
    }

    private fun postReport(r: ReportDto): Reply {
        reports += ReportRowDto((reports.maxOfOrNull { it.id } ?: 0) + 1, "admin", null, null, r.app, r.versionName,
            r.versionCode, r.device, r.android, r.kind, r.message, r.detail, r.at, clock())
        return Reply(204, null)
    }

    private fun reportPage(query: Map<String, String>): Reply {
        val rows = reports.filter { r ->
            (query["screenId"]?.let { r.screenId == it.toLong() } ?: true) && (query["source"]?.let { r.source == it } ?: true)
        }.sortedByDescending { it.id }
        val (items, next) = page(rows, query) { it.id }
        return ok(ReportPage(items, next))
    }

    /** Newest-first rows below the cursor, at most limit of them, and the next cursor while more remain. */
    private fun <T> page(rows: List<T>, query: Map<String, String>, id: (T) -> Long): Pair<List<T>, Long?> {
        val cursor = query["cursor"]?.toLong()
        val limit = query["limit"]?.toInt() ?: 20
        val after = rows.filter { cursor == null || id(it) < cursor }
        val items = after.take(limit)
        return items to (if (after.size > limit) id(items.last()) else null)
    }

    private inline fun <reified T> ok(value: T) = Reply(200, feedJson.encodeToString(value))

    private fun error(status: Int, message: String) = Reply(status, feedJson.encodeToString(ErrorDto(message)))

    companion object {
        const val MAX_FAILED_LOGINS = 5
        const val LOCK_WINDOW_MS = 15 * 60_000L
    }
}

/** Starts the stand-in on 127.0.0.1 at the port given (0 or none: any free one) and keeps it running. */
fun main(args: Array<String>) {
    val server = FeedServer(port = args.firstOrNull()?.toInt() ?: 0)
    println("Stand-in feed server at ${server.url}")
    Thread.currentThread().join()
}
