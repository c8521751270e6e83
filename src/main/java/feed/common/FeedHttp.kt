package feed.common

import feed.shared.feedJson
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.serialization.kotlinx.json.json
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns

// Connect is a tight cap so an unreachable address fails in seconds and falls
// through to the next resolved address.
const val CONNECT_TIMEOUT_SECONDS = 5L

// Per-request ceiling (connect + write + read), applied via requestTimeout().
const val REQUEST_TIMEOUT_MS = 15_000L

// Dual-stack hosts get their A (IPv4) records before AAAA (IPv6).
val ipv4FirstDns: Dns = object : Dns {
    override fun lookup(hostname: String): List<InetAddress> =
        ipv4First(Dns.SYSTEM.lookup(hostname))
}

/**
 * Stable sort on a boolean key. False (IPv4) sorts first and each family keeps the resolver's
 * order, e.g. [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b].
 */
fun ipv4First(addresses: List<InetAddress>): List<InetAddress> =
    addresses.sortedWith(compareBy { it !is Inet4Address })

// Stock plugins only: ContentNegotiation (feedJson), HttpTimeout and
// expectSuccess = false (non-2xx responses are returned, never thrown).
// Callers add their own configuration via `extra`.
fun feedHttpClient(extra: HttpClientConfig<OkHttpConfig>.() -> Unit = {}): HttpClient =
    HttpClient(OkHttp) {
        engine {
            config {
                dns(ipv4FirstDns)
                connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            }
        }
        install(ContentNegotiation) { json(feedJson) }
        install(HttpTimeout) // required for the requestTimeoutMillis below to take effect
        expectSuccess = false
        // Runs last, so caller settings are applied after these defaults and can replace them.
        extra()
    }

/**
 * Call inside each request block. Without it the request gets no 15-second cap.
 */
fun HttpRequestBuilder.requestTimeout() {
    timeout { requestTimeoutMillis = REQUEST_TIMEOUT_MS }
}
