/*
 * Renders the sign-in form from LoginViewModel's state and hands every edit and the submit back to
 * it, so checks, busy state and errors are all decided in the view model. The form sits in a
 * scrolling column, so every field stays reachable on a short screen. Nothing here calls the
 * server or navigates; LoginContent reacts when the view model reports it is done.
 */
package feed.admin.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.ui.AdminColors

/** Sign-in form: server address, username and password. */
@Composable
fun LoginScreen(vm: LoginViewModel) {
    // Collected with the lifecycle: no updates are read while the screen is stopped, and on return
    // the latest state is drawn.
    val ui by vm.state.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize()
            .background(AdminColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Feed admin", style = MaterialTheme.typography.headlineMedium)
        // Each keystroke goes to setServer and the field shows ui.server back, so the text on
        // screen is always what the view model holds. The Uri keyboard only changes the keys
        // offered, not what is accepted.
        OutlinedTextField(
            value = ui.server, onValueChange = vm::setServer, label = { Text("Server address") },
            singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )
        OutlinedTextField(
            value = ui.username, onValueChange = vm::setUsername, label = { Text("Username") },
            singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth(),
        )
        // The transformation masks only the display; ui.password holds the plain text.
        OutlinedTextField(
            value = ui.password, onValueChange = vm::setPassword, label = { Text("Password") },
            singleLine = true, shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // Drawn only while the state carries an error; null leaves no line and no gap.
        ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
        // The rules for when signing in is allowed live in the view model's canSubmit; this button
        // only reflects them.
        Button(
            onClick = vm::submit,
            enabled = ui.canSubmit,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AdminColors.primary),
        ) {
            // The spinner replaces the label while the request runs.
            if (ui.busy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("Sign in", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
