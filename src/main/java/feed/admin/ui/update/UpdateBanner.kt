/*
 * Draws the update banner from the view model's UpdateUi state, which is collected only while the
 * screen's lifecycle is at least started. When the state is not visible, nothing is drawn.
 * Otherwise a row shows the title, a Download button that opens the URL built from serverUrl, and
 * a Later button that passes control to the view model.
 */
package feed.admin.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.ui.AdminColors

/**
 * Non-blocking "update available" banner, shown while a release is known and
 * not dismissed. Download opens the release download URL; Later dismisses it.
 */
@Composable
fun UpdateBanner(vm: UpdateViewModel, serverUrl: String) {
    val ui by vm.state.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    if (!ui.visible) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AdminColors.liveBg)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the title all the width left after both buttons, which pushes the
            // buttons to the end of the row.
            Text(ui.title, modifier = Modifier.weight(1f),
                color = AdminColors.liveText, fontSize = 14.sp)
            // runCatching drops any error from opening the link, such as no app being able to
            // handle it, so the tap does not crash the screen.
            Button(onClick = {
                runCatching { uriHandler.openUri(downloadUrl(serverUrl)) }
            }) { Text("Download") }
            TextButton(onClick = vm::dismiss) { Text("Later") }
        }
    }
}
