/*
 * Draws a failed load as one card row: the message, then a Retry button that passes clicks
 * straight to onRetry; it keeps no state of its own.
 */
package feed.admin.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A failed load: the message and a Retry button. */
@Composable
fun ErrorRetry(message: String, onRetry: () -> Unit) {
    AdminCard {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the message the leftover width, so long text wraps beside the
            // button.
            Text(message, Modifier.weight(1f), color = AdminColors.missedText, fontSize = 14.sp)
            TextButton(onClick = onRetry) { Text("Retry") }
        }
    }
}
