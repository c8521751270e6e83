/*
 * Shows a report form as a dialog whose content follows ReportViewModel's state. Typing goes to
 * vm.setText, and Send starts vm.send in a coroutine scope tied to this composition. Once the
 * state says the report is sent, a confirmation with only an OK button replaces the form. Both
 * dialogs pass dismissal to onDismiss.
 */
package feed.admin.ui.report

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.R
import kotlinx.coroutines.launch

@Composable
fun ReportDialog(vm: ReportViewModel, onDismiss: () -> Unit) {
    val ui by vm.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The early return keeps the form dialog from being composed alongside the confirmation.
    if (ui.sent) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.ok)) } },
            title = { Text(stringResource(R.string.report_sent_title)) },
        )
        return
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(remember(scope, vm) { { scope.launch { vm.send() } } }, enabled = !ui.sending) {
                Text(stringResource(R.string.report_send))
            }
        },
        dismissButton = { TextButton(onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.report_title)) },
        text = {
            Column {
                // The field is controlled: it shows ui.text and goes read-only while sending.
                OutlinedTextField(ui.text, remember(vm) { { t: String -> vm.setText(t) } }, enabled = !ui.sending,
                    label = { Text(stringResource(R.string.report_placeholder)) }, minLines = 3)
                // The error line appears only while error is non-null.
                ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}
