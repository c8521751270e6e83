package feed.admin.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import feed.admin.App
import feed.admin.data.AdminApi
import feed.admin.data.ScreensFeed
import feed.admin.data.SessionStore
import feed.admin.ui.report.ReportDialog
import feed.admin.ui.report.ReportViewModel
import feed.admin.ui.update.UpdateViewModel
import feed.common.ErrorReporter
import feed.common.UpdateController
import kotlinx.coroutines.flow.Flow

/** The bottom-bar tabs: route, label and icon. */
internal val tabs = listOf(
    Triple("send", "Send", Icons.AutoMirrored.Filled.Send),
    Triple("history", "History", Icons.AutoMirrored.Filled.List),
    Triple("screens", "Screens", Icons.Filled.AccountBox),
)

/**
 * The whole UI around the navigation graph: the bottom tabs, the screen content and the
 * report dialog.
 *
 * The tabs show only on the tab routes (not on Login or any other screen).
 */
@Composable
fun AdminApp(
    api: AdminApi,
    store: SessionStore,
    signedOut: Flow<Unit>,
    reporter: ErrorReporter,
    screens: ScreensFeed,
    update: UpdateController,
    flushCrashes: suspend () -> Unit,
) {
    val nav = rememberNavController()
    val scope = rememberCoroutineScope()
    val updateVm: UpdateViewModel = viewModel(
        factory = remember(update) {
            // start() runs only when the factory creates the view model, which happens once per
            // owner, not on every recomposition.
            viewModelFactory { initializer { UpdateViewModel(update).also { it.start() } } }
        },
    )

    // Plain remember does not survive activity recreation, so the dialog closes and the nonce
    // resets to 0 then.
    val showReport = remember { mutableStateOf(false) }
    val reportNonce = remember { mutableStateOf(0) }

    // Wired at the root: a signed-out signal forces a fresh login.
    val toLogin = remember(nav) {
        { if (nav.currentDestination?.route != "login") nav.navigate("login") { popUpTo(nav.graph.id) { inclusive = true } } }
    }
    // Each signal calls toLogin, which skips navigating while already on login, so repeated
    // signals never stack login screens.
    LaunchedEffect(signedOut) { signedOut.collect { toLogin() } }

    // Removing login from the back stack keeps Back on Send from returning to the login screen.
    val toSend = remember(nav) { { nav.navigate("send") { popUpTo("login") { inclusive = true } } } }

    // The route is null until the graph has a destination; signedIn is then false.
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    // Signed in = on a known route other than login.
    val signedIn = route != null && route != "login"

    // Upload pending crash reports once signed in with a token; failures are ignored.
    LaunchedEffect(signedIn) { if (signedIn && store.token != null) runCatching { flushCrashes() } }

    // Factory for the report dialog's view model, which sends reports through the reporter.
    val reportFactory = remember(reporter) {
        viewModelFactory {
            initializer { ReportViewModel(UserReportFunction(reporter)) }
        }
    }

    Scaffold(
        bottomBar = {
            if (route in tabs.map { it.first }) {
                NavigationBar {
                    AdminNavBarItems(selectedRoute = route, nav = nav)
                }
            }
        },
    ) { padding ->
        AdminAppScaffoldContent(
            signedIn = signedIn,
            updateVm = updateVm,
            store = store,
            route = route,
            nav = nav,
            api = api,
            goToSend = toSend,
            screens = screens,
            scope = scope,
            toLogin = toLogin,
            reportNonce = reportNonce,
            showReport = showReport,
        )(padding)
    }
    if (showReport.value) {
        // The key changes with reportNonce, so a new nonce gives a fresh ReportViewModel; reusing
        // one returns the view model already stored, with its earlier state.
        val reportVm: ReportViewModel = viewModel(key = "report-${reportNonce.value}", factory = reportFactory)
        ReportDialog(vm = reportVm, onDismiss = { showReport.value = false })
    }
}

/** The launcher activity: AdminApp inside AdminTheme, wired from the application's graph. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graph = (application as App).graph
        setContent {
            AdminTheme {
                AdminApp(
                    api = graph.api,
                    store = graph.store,
                    signedOut = graph.signedOut,
                    reporter = graph.reporter,
                    screens = graph.screens,
                    update = graph.update,
                    flushCrashes = { graph.reporter.flushCrashes(graph.crashes) },
                )
            }
        }
    }
}
