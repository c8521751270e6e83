/*
 * Creates the dependency graph at process start and installs crash capture before logging
 * anything.
 */
package feed.admin

import android.app.Application
import feed.common.LogRing

/** Composition root. */
class App : Application() {
    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        graph = AppGraph(this)
        graph.crashes.install()
        LogRing.log("app", "start 0.1.179")
    }
}
