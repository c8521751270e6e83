/*
 * Supplies what the nav host draws for each route, plus the bottom-bar items and the dropdown menu
 * around them. Each Content function builds its view model through viewModel() with a factory that
 * passes in AdminApi and whatever the route needs, so the view model belongs to the current
 * back-stack entry and outlives recomposition. Route arguments come from routeArguments(), which
 * reads that same entry. Navigation reaches the screens as lambdas that call the shared
 * NavHostController with Routes values.
 */
package feed.admin.ui

import android.os.Bundle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import feed.admin.data.AdminApi
import feed.admin.data.ScreensFeed
import feed.admin.data.SessionStore
import feed.admin.ui.detail.DetailScreen
import feed.admin.ui.detail.DetailViewModel
import feed.admin.ui.history.HistoryScreen
import feed.admin.ui.history.HistoryViewModel
import feed.admin.ui.login.LoginScreen
import feed.admin.ui.login.LoginViewModel
import feed.admin.ui.problems.ProblemsScreen
import feed.admin.ui.problems.ProblemsViewModel
import feed.admin.ui.results.ResultsScreen
import feed.admin.ui.results.ResultsViewModel
import feed.admin.ui.send.SendScreen
import feed.admin.ui.send.SendViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The NavHost's route contents: each builds its view model for the back-stack entry and wires
// navigation.

/** One bottom-bar item per tab; a tab is kept once on the back stack, above Send. */
@Composable
internal fun RowScope.AdminNavBarItems(selectedRoute: String?, nav: NavHostController) {
    tabs.forEach { (route, label, icon) ->
        NavigationBarItem(
            selected = route == selectedRoute,
            onClick = {
                nav.navigate(route) {
                    // Not inclusive: Send itself stays, and only what sits above it is popped
                    // before the tab is pushed.
                    popUpTo(Routes.SEND)
                    // A tap on the tab already on top keeps its entry, so its view model is not
                    // rebuilt.
                    launchSingleTop = true
                }
            },
            icon = { Icon(icon, contentDescription = null) },
            label = { Text(label) },
        )
    }
}

/** The "≡" menu's items, drawn while [expanded]; each one closes the menu through [setExpanded]. */
@Composable
internal fun DropdownMenuContent(
    nav: NavHostController,
    scope: CoroutineScope,
    api: AdminApi,
    toLogin: () -> Unit,
    expanded: Boolean,
    reportNonce: MutableState<Int>,
    showReport: MutableState<Boolean>,
    setExpanded: (Boolean) -> Unit,
) {
    DropdownMenuItem(text = { Text("Problems") }, onClick = {
        setExpanded(false)
        nav.navigate(Routes.problems())
    })
    // The nonce changes on every open, so anything keyed on it sees a new report each time, even
    // if showReport was already true.
    DropdownMenuItem(text = { Text("Report a problem") }, onClick = {
        setExpanded(false)
        reportNonce.value++
        showReport.value = true
    })
    DropdownMenuItem(text = { Text("Sign out") }, onClick = {
        setExpanded(false)
        // Back to Login even when the server can't be told; navigation runs on the main thread.
        scope.launch(Dispatchers.Main) {
            runCatching { api.logout() }
            toLogin()
        }
    })
}

@Composable
internal fun LoginContent(goToSend: () -> Unit, api: AdminApi, store: SessionStore) {
    // The factory runs only when this entry has no LoginViewModel yet, so api and store are
    // captured once per entry.
    val vm = viewModel<LoginViewModel>(factory = viewModelFactory { initializer { LoginViewModel(api, store) } })
    // Each value that done emits sends the user to Send; keyed on vm, the collection restarts only
    // for a new view model and stops when this content leaves composition.
    LaunchedEffect(vm) { vm.done.collect { goToSend() } }
    LoginScreen(vm)
}

@Composable
internal fun SendContent(nav: NavHostController, api: AdminApi, screens: ScreensFeed) {
    val vm = viewModel<SendViewModel>(factory = viewModelFactory { initializer { SendViewModel(api, screens) } })
    SendScreen(
        vm = vm,
        onPublished = { id -> nav.navigate(Routes.detail(id)) },
        onViewScreens = { nav.navigate(Routes.SCREENS) },
        onViewResults = { nav.navigate(Routes.RESULTS) },
    )
}

@Composable
internal fun HistoryContent(nav: NavHostController, api: AdminApi) {
    val vm = viewModel<HistoryViewModel>(factory = viewModelFactory { initializer { HistoryViewModel(api) } })
    HistoryScreen(vm) { id -> nav.navigate(Routes.detail(id)) }
}

@Composable
internal fun DetailContent(nav: NavHostController, api: AdminApi) {
    // Bundle.getLong gives 0 when the argument is absent; the id is read on every recomposition
    // but reaches DetailViewModel only when it is first created.
    val id = routeArguments().getLong("id")
    val vm = viewModel<DetailViewModel>(factory = viewModelFactory { initializer { DetailViewModel(api, id) } })
    // Back pops this entry, which also clears the DetailViewModel scoped to it.
    DetailScreen(vm) { nav.popBackStack() }
}

@Composable
internal fun ResultsContent(nav: NavHostController, api: AdminApi) {
    val vm = viewModel<ResultsViewModel>(factory = viewModelFactory { initializer { ResultsViewModel(api) } })
    ResultsScreen(vm) { nav.popBackStack() }
}

@Composable
internal fun ProblemsContent(nav: NavHostController, api: AdminApi) {
    val args = routeArguments()
    // -1 marks no screen: 7 stays 7, while -1 becomes null and selects the "All problems" title
    // below.
    val screenId = args.getLong("screenId").takeIf { it != -1L }
    // An empty source counts as none, the same as a missing one.
    val source = args.getString("source")?.takeIf { it.isNotEmpty() }
    val vm = viewModel<ProblemsViewModel>(factory = viewModelFactory {
        initializer { ProblemsViewModel(api, screenId, source) }
    })
    ProblemsScreen(vm, if (screenId == null) "All problems" else "Problems of this screen") { nav.popBackStack() }
}

/** The arguments of the back-stack entry that this route content is drawn for. */
@Composable
private fun routeArguments(): Bundle =
    (LocalViewModelStoreOwner.current as NavBackStackEntry).arguments ?: Bundle()
