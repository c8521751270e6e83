/*
 * Builds the Screens tab from two ScreensViewModel flows: screens, split into active and blocked
 * lists, and state, holding errors, notices, whether the blocked section is open and any pending
 * confirmation. Click handlers are small action objects remembered per view model, so
 * recomposition reuses them. Rename stays local: the screen being renamed sits in remembered state
 * until the dialog calls rename. Remove and block go through the view model, which sets
 * confirmRemove or confirmBlock; this screen turns that into a confirm dialog whose buttons call
 * back into it.
 */
package feed.admin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import feed.admin.data.active
import feed.admin.data.blocked
import feed.admin.data.isEmpty
import feed.admin.ui.AdminCard
import feed.admin.ui.AdminColors
import feed.admin.ui.ErrorRetry
import feed.shared.ScreenDto
import java.time.ZoneId

/**
 * The Screens tab: the active screens with their actions, the rename and confirm dialogs, and the
 * blocked screens behind a toggle. Collecting [ScreensViewModel.screens] keeps the feed polling.
 */
@Composable
internal fun ScreensScreen(model: ScreensViewModel, onOpenScreen: (Long) -> Unit) {
    val screens by model.screens.collectAsStateWithLifecycle()
    // Kept as a State rather than delegated, so BlockedToggleItem and its label read ui.value when
    // they draw instead of keeping one snapshot.
    val ui = model.state.collectAsStateWithLifecycle()
    val zone = remember { ZoneId.systemDefault() }
    val renaming = remember { mutableStateOf<ScreenDto?>(null) }
    // Remembered per onOpenScreen, so every row gets the same lambda instance until the callback
    // itself changes.
    val onProblems = remember(onOpenScreen) { { dto: ScreenDto -> onOpenScreen(dto.id) } }
    val active = screens.active
    val blocked = screens.blocked

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(AdminColors.background),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text("Screens", style = MaterialTheme.typography.headlineMedium) }
        if (screens.offline) item { ErrorRetry("Can't reach server", model::retry) }
        // Error and notice each get their own item and can show together.
        ui.value.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) } }
        ui.value.notice?.let { item { Text(it, color = AdminColors.onlineGreen, fontSize = 14.sp) } }
        if (screens.isEmpty()) item { Text(EMPTY_SCREENS_TEXT, color = AdminColors.textSecondary, fontSize = 14.sp) }
        // Items are addressed by index into active, so the count and the lookup both use the
        // snapshot taken above.
        items(active.size, contentType = ItemContentTypeAt(NullContentType, active)) { index ->
            ScreenItemContent(active, zone, model, onProblems, renaming)(this, index)
        }
        if (blocked.isNotEmpty()) {
            item { BlockedToggleItem(model, blocked, ui)(this) }
            // When open, all blocked screens are drawn inside one card as a single list item, not
            // one item each.
            if (ui.value.blockedOpen) item { AdminCard { blocked.forEach { BlockedCard(it, model)(this) } } }
        }
    }

    // A non-null renaming opens the dialog; the field starts from that screen's current name and
    // resets when another screen is picked, since its remember is keyed on dto.
    renaming.value?.let { dto ->
        var name by remember(dto) { mutableStateOf(dto.name) }
        // OK sends the field's text and closes; Cancel or a dismiss from outside closes without
        // calling the model.
        AlertDialog(
            onDismissRequest = { renaming.value = null },
            confirmButton = {
                TextButton(onClick = {
                    model.rename(dto.id, name)
                    renaming.value = null
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { renaming.value = null }) { Text("Cancel") } },
            title = { Text("Rename screen") },
            text = { OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true) },
        )
    }
    // The dialog stays up while confirmRemove is set; clearing it is left to the view model
    // through the confirm and cancel actions.
    ui.value.confirmRemove?.let {
        ConfirmDialog(removePrompt(it), "Remove", remember(model) { ConfirmRemoveAction(model) }, remember(model) { CancelRemoveAction(model) })
    }
    ui.value.confirmBlock?.let {
        ConfirmDialog(blockPrompt(it), "Block", remember(model) { ConfirmBlockAction(model) }, remember(model) { CancelBlockAction(model) })
    }
}

@Composable
private fun ConfirmDialog(prompt: String, confirm: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
    // A dismiss from outside counts as Cancel.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onCancel) { Text("Cancel") } },
        text = { Text(prompt) },
    )
}
