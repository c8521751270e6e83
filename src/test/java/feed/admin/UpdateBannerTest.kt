/*
 * Checks the update banner against the server's release list. A release with a higher version code
 * shows the banner, Download opens the server's /admin page, and Later hides it. A release with
 * the same version code, or a server with no releases, yields UpdateCheck.NoUpdate and no banner.
 */
package feed.admin

import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import feed.common.UpdateCheck
import feed.shared.ReleaseInfo
import feed.stub.FeedServer
import feed.stub.Seed
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Starts from the seed and adds an "admin" release at version code 180, so the banner appears
 * after sign-in.
 */
class UpdateBannerTest : AppTest(Seed.load().let { it.copy(releases = it.releases + ("admin" to RELEASE)) }) {
    @Test fun newerReleaseShowsTheBannerDownloadOpensTheAdminPageAndLaterHidesIt() {
        signIn()
        launch().use {
            waitFor("Update available (0.1.180)")
            compose.onNodeWithText("Download").performClick()
            // Robolectric records the activity the Download click started, so its intent data can
            // be read.
            val opened = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity
            // Download opens the server's /admin page, not the APK file itself.
            assertEquals(Uri.parse("${server.url}/admin"), opened.data)
            compose.onNodeWithText("Later").performClick()
            compose.onNodeWithText("Update available (0.1.180)").assertDoesNotExist()
        }
    }

    companion object {
        /**
         * Version code 180 and name 0.1.180; the last field is 64 hex characters, the length of a
         * SHA-256 hex digest.
         */
        val RELEASE = ReleaseInfo(180, "0.1.180", "feed-admin-0.1.180.apk", "ab".repeat(32))
    }
}

class NoUpdateTest : AppTest() {
    @Test fun sameVersionCodeOrNoReleaseShowsNothing() {
        signIn()
        launch().use {
            waitFor("New notification")
            // With the seed's own releases, the check finds nothing newer.
            assertEquals(UpdateCheck.NoUpdate, runBlocking { graph.update.check() })
            compose.onNodeWithText("Update available", substring = true).assertDoesNotExist()
        }
        // A second server with no releases at all; the store is pointed at it so the check asks
        // there.
        val bare = FeedServer(Seed.load().copy(releases = emptyMap()))
        graph.store.serverUrl = bare.url
        try {
            assertEquals(UpdateCheck.NoUpdate, runBlocking { graph.update.check() })
        } finally {
            bare.stop()
        }
    }
}
