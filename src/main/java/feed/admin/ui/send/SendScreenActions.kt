/*
 * Draws the send screen's status row: a coloured dot, a line reporting how many screens are
 * online, then two tappable links that open the screen list and the results. The screens state is
 * read once per composition, so the dot and the text agree on whether loading has finished. Until
 * it has, the dot uses the waiting colour and the text says screens are being checked.
 */
package feed.admin.ui.send

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import feed.admin.data.Loadable
import feed.admin.data.online
import feed.admin.data.total
import feed.admin.ui.AdminColors
import feed.shared.ScreenDto

@Composable
internal fun ColumnScope.SendScreenActions(
    onViewScreens: () -> Unit,
    onViewResults: () -> Unit,
    screens: State<Loadable<List<ScreenDto>>>,
) {
    // Reading value here subscribes this composable to the state, so it recomposes when the
    // screens finish loading.
    val screensState = screens.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(
                    if (screensState.loaded) AdminColors.onlineGreen else AdminColors.waiting,
                    CircleShape,
                ),
        )
        Spacer(Modifier.size(10.dp))
        // Once loaded, this reads like "3 of 5 screens online now". weight(1f) makes it take the
        // spare width, which pushes both links to the row's end.
        Text(
            text = if (screensState.loaded) {
                "${screensState.online} of ${screensState.total} screens online now"
            } else {
                "Checking screens…"
            },
            modifier = Modifier.weight(1f),
            fontSize = 15.sp,
        )
        // clickable comes before padding, so the 4dp padding is part of the tap area.
        Text(
            text = "View",
            modifier = Modifier
                .clickable(onClick = onViewScreens)
                .padding(4.dp),
            color = AdminColors.primary,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.size(12.dp))
        Text(
            text = "Results",
            modifier = Modifier
                .clickable(onClick = onViewResults)
                .padding(4.dp),
            color = AdminColors.primary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
