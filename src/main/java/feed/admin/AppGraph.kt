/*
 * Builds each long-lived service once from the Application and shares it across the app. The
 * session store feeds the HTTP-backed API, which is wrapped so that server failures reach both the
 * log ring and the error reporter. The screens feed, the reporter and the update check all go
 * through that wrapped API.
 */
package feed.admin

import android.app.Application
import feed.admin.data.AdminApi
import feed.admin.data.EncryptedSessionStore
import feed.admin.data.KtorAdminApi
import feed.admin.data.LoggingAdminApi
import feed.admin.data.ScreensFeed
import feed.admin.data.SessionStore
import feed.common.CrashCapture
import feed.common.ErrorReporter
import feed.common.LogRing
import feed.common.UpdateController
import feed.common.checkForUpdate
import feed.common.feedHttpClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow

/** Hand-wired dependency graph, lifetime-scoped to the `Application`. */
class AppGraph(private val app: Application) {
    val store: SessionStore = EncryptedSessionStore(app)
    val crashes = CrashCapture(File(app.filesDir, "crashes"))

    private val ktorApi = KtorAdminApi(store, feedHttpClient())
    // Every failed call is logged and reported.
    val api: AdminApi = LoggingAdminApi(ktorApi, onServerError = { e, what ->
        LogRing.log("api", "$what failed: ${e.status}")
        reporter.error("api", "$what: ${e.status}")
    })
    val screens = ScreensFeed(api, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    // Created on first use.
    val reporter by lazy { ErrorReporter(api::postReport, System::currentTimeMillis, "admin", "0.1.179", 179) }
    val update = UpdateController { checkForUpdate(179) { api.latestRelease() } }

    /**
     * Comes from the unwrapped client, because AdminApi declares no sign-out flow.
     */
    val signedOut: SharedFlow<Unit> get() = ktorApi.signedOut
}
