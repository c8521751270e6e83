/*
 * Renders a scrollable Compose editor driven entirely by a ResultsViewModel. The screen reads the
 * view model's state as one collected value and sends every edit, removal, add and save back to
 * the view model, using the row index for row edits. The loading text, rows, error, saved message
 * and save spinner all come from that single state, so each recomposition shows whatever the view
 * model last emitted. The screen keeps no state of its own apart from the scroll position.
 */
package feed.admin.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.ui.AdminCard
import feed.admin.ui.AdminColors

// Editor for the past draw entries shown in the ticker: each row holds a time and a number.
@Composable
fun ResultsScreen(vm: ResultsViewModel, onBack: () -> Unit) {
    // This collection pauses while the lifecycle is below STARTED, and every field below is read
    // from this one snapshot.
    val ui by vm.state.collectAsStateWithLifecycle()

    // The padding comes after verticalScroll, so it sits inside the scrolled content and moves
    // with it.
    Column(
        Modifier.fillMaxSize().background(AdminColors.background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Past draws", modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
            Text("Back", modifier = Modifier.clickable { onBack() }.padding(4.dp), color = AdminColors.primary, fontWeight = FontWeight.SemiBold)
        }
        Text(
            "These are the entries shown in the on-screen ticker. A new draw fills its hour automatically; edit or add here.",
            color = AdminColors.textSecondary, fontSize = 13.sp,
        )

        // The loading text appears only while there are no rows yet, so a reload with rows already
        // present keeps them visible.
        if (ui.loading && ui.entries.isEmpty()) Text("Loading…", color = AdminColors.textSecondary, fontSize = 14.sp)

        // Rows are identified only by position. For example, after removing row 0 of 3, the former
        // row 1 recomposes as index 0, and its callbacks then target index 0.
        ui.entries.forEachIndexed { i, r ->
            AdminCard {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The field shows r.time, so the typed text appears only once the view model
                    // stores it. HH:MM is just a hint and is not checked here.
                    OutlinedTextField(value = r.time, onValueChange = { vm.setTime(i, it) }, label = { Text("Time") }, placeholder = { Text("HH:MM") },
                        singleLine = true, shape = RoundedCornerShape(10.dp), modifier = Modifier.width(140.dp))
                    // The Number keyboard type only changes the soft keyboard. Pasted or hardware
                    // input can still deliver any characters.
                    OutlinedTextField(value = r.number, onValueChange = { vm.setNumber(i, it) }, label = { Text("Number") },
                        singleLine = true, shape = RoundedCornerShape(10.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.width(104.dp))
                    // This passes the index captured in this composition.
                    Text("×", modifier = Modifier.clickable { vm.remove(i) }.padding(10.dp), color = AdminColors.missedText, fontSize = 24.sp)
                }
            }
        }

        // The error and the saved message are separate fields, so both show if the view model sets
        // both.
        ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
        if (ui.saved) Text("Saved", color = AdminColors.onlineGreen, fontSize = 14.sp)

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = vm::add, modifier = Modifier.weight(1f)) { Text("Add") }
            // The button is disabled while saving, so further taps cannot start another save until
            // the state clears saving.
            Button(
                onClick = vm::save, modifier = Modifier.weight(1f), enabled = !ui.saving,
                colors = ButtonDefaults.buttonColors(containerColor = AdminColors.primary),
            ) {
                if (ui.saving) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text("Save")
            }
        }
    }
}
