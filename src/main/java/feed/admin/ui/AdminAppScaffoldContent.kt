/*
 * Renders the admin app's scaffold body from a bundle of state captured by the caller. The invoke
 * extension stacks an update banner, an overflow menu row and a NavHost that maps each route to
 * its screen. The menu and the screens share the bundle's NavHostController, API and scope. The
 * start destination depends on whether the session store holds a token.
 */
package feed.admin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import feed.admin.data.AdminApi
import feed.admin.data.ScreensFeed
import feed.admin.data.SessionStore
import feed.admin.ui.update.UpdateBanner
import feed.admin.ui.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

// State captured from AdminApp for the scaffold body.
internal class AdminAppScaffoldContent(
    val signedIn: Boolean,
    val updateVm: UpdateViewModel,
    val store: SessionStore,
    val route: String?,
    val nav: NavHostController,
    val api: AdminApi,
    val goToSend: () -> Unit,
    val screens: ScreensFeed,
    val scope: CoroutineScope,
    val toLogin: () -> Unit,
    val reportNonce: MutableState<Int>,
    val showReport: MutableState<Boolean>,
)

@Composable
internal operator fun AdminAppScaffoldContent.invoke(padding: PaddingValues) {
    /**
     * Consuming the padding as insets keeps nested content from applying the scaffold's insets a
     * second time.
     */
    Column(Modifier.padding(padding).consumeWindowInsets(padding)) {
        if (signedIn) UpdateBanner(updateVm, store.serverUrl)
        // The menu row appears only when the current route equals the first element of some entry
        // in tabs, so other routes show no menu.
        if (route in tabs.map { it.first }) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                Box {
                    // Menu visibility is local to this composition and is remembered across
                    // recompositions of this box.
                    var expanded by remember { mutableStateOf(false) }
                    IconButton(onClick = { expanded = true }) {
                        Text(
                            "≡",
                            fontSize = 24.sp,
                            maxLines = 1
                        )
                    }
                    DropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                    ) {
                        // The current flag and a setter lambda are passed so the menu content can
                        // close the menu itself.
                        DropdownMenuContent(nav, scope, api, toLogin, expanded, reportNonce, showReport) { expanded = it }
                    }
                }
            }
        }
        // With no token stored, the graph starts at "login"; otherwise it starts at "send".
        val start = if (store.token != null) "send" else "login"
        // A weight of 1 makes the NavHost fill the height left below the banner and menu row.
        NavHost(nav, startDestination = start, modifier = Modifier.weight(1f)) {
            composable("login") { LoginContent(goToSend, api, store) }
            composable("send") { SendContent(nav, api, screens) }
            composable("results") { ResultsContent(nav, api) }
            composable("history") { HistoryContent(nav, api) }
            composable("detail/{id}", arguments = listOf(navArgument("id") {
                type = NavType.LongType
            })) { DetailContent(nav, api) }
            // The returned value is called with the composable receiver and the back-stack entry.
            composable("screens") { ScreensComposable(nav, api, screens)(this, it) }
            // Both query arguments are optional, so navigating to plain "problems" yields screenId
            // -1 and the source default.
            composable(
                "problems?screenId={screenId}&source={source}",
                arguments = listOf(
                    navArgument("screenId") { type = NavType.LongType; defaultValue = -1L },
                    navArgument("source") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { ProblemsContent(nav, api) }
        }
    }
}
