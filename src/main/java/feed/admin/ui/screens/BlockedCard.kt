/*
 * Draws one row for b, with its name in 16sp medium weight on the left and an Unblock text button
 * on the right whose click calls vm.unblock with b.id.
 */
package feed.admin.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import feed.shared.ScreenDto

internal class BlockedCard(
    private val b: ScreenDto,
    private val vm: ScreensViewModel,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all width the button leaves, which keeps the button pinned
            // at the right edge.
            Text(b.name, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            // Keyed on vm and b, the same UnblockAction survives recompositions and is rebuilt
            // only when either changes.
            TextButton(onClick = remember(vm, b) { UnblockAction(vm, b) }, content = { Text("Unblock") })
        }
    }
}
