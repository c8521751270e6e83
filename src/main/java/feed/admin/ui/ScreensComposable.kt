/*
 * Shows the screens list as a navigation destination: each call obtains a ScreensViewModel built
 * from the held api and feed, passes it to ScreensScreen, and turns a chosen screen id into
 * navigation to the problems route.
 */
package feed.admin.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import feed.admin.data.AdminApi
import feed.admin.data.ScreensFeed
import feed.admin.ui.screens.ScreensScreen
import feed.admin.ui.screens.ScreensViewModel

// Wires Screens screen's ViewModel to AdminApi and nav.
internal class ScreensComposable(
    private val nav: NavHostController,
    private val api: AdminApi,
    private val screens: ScreensFeed,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory is rebuilt on every recomposition, but viewModel only invokes it when the
        // current store owner holds no ScreensViewModel yet, so state survives recomposition.
        val factory = viewModelFactory { initializer { ScreensViewModel(api, screens) } }
        val model = viewModel<ScreensViewModel>(factory = factory)
        ScreensScreen(
            model = model,
            onOpenScreen = { id: Long -> nav.navigate(Routes.problems(id, "screen")) },
        )
    }
}
