/*
 * Builds the admin screen for writing and publishing a notification from three view-model flows:
 * the form state, the screens summary and the last lucky display time. Edits go straight to
 * view-model setters and return as new state, so the composables here hold no form data of their
 * own beyond scroll positions and a cached number list. The mode picks between a free-text editor
 * and a lucky-number picker, and the preview, publish label and status lines follow the same mode.
 * Publishing starts through the view model, and each value its published flow emits is passed to
 * onPublished. Segmented serves both the mode switch and the seconds picker, and PickCell serves
 * both the group chips and the number grid.
 */
package feed.admin.ui.send

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import feed.admin.data.total
import feed.admin.ui.AdminColors
import feed.admin.ui.ErrorRetry
import feed.admin.ui.AdminCard
import feed.shared.Rules

@Composable
internal fun SendScreen(
    vm: SendViewModel,
    onPublished: (Long) -> Unit,
    onViewScreens: () -> Unit,
    onViewResults: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
    // state while in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // The State object itself is kept so SendScreenActions receives it rather than a value read
    // here; the delegated screens below reads the same State for the offline check and the publish
    // label.
    val screensState = vm.screens.collectAsStateWithLifecycle()
    val screens by screensState
    val lastLuckySeconds by vm.lastLuckySeconds.collectAsStateWithLifecycle()
    // Keyed on vm only, so the collector starts once per view model and is not restarted by
    // recomposition; onPublished is called with every Long that published emits.
    LaunchedEffect(vm) { vm.published.collect { onPublished(it) } }

    Column(
        Modifier
            .fillMaxSize()
            .background(AdminColors.background)
            .imePadding() // keep the message box clear of the keyboard
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "New notification",
            style = MaterialTheme.typography.headlineMedium,
        )

        // When the summary reports offline, the action card is replaced by an error whose retry
        // calls vm.retry, while the rest of the form is still shown.
        if (screens.offline) {
            ErrorRetry("Can't reach server", onRetry = vm::retry)
        } else {
            AdminCard {
                SendScreenActions(
                    screens = screensState,
                    onViewScreens = onViewScreens,
                    onViewResults = onViewResults,
                )
            }
        }

        // The choice is written through vm.setMode; the branches below read state.isLucky rather
        // than state.mode.
        ModeSwitch(state.mode, vm::setMode)

        if (state.isLucky) {
            LuckyPicker(state, vm::selectLuckyGroup, vm::selectLuckyNumber, vm::setLuckyQuery)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(
                    Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("Message", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    // The counter uses a strict greater-than, so a count equal to the limit stays
                    // in the secondary color and only a count above it turns to the error color.
                    Text(
                        "${state.count} / ${Rules.MAX_TEXT_CODE_POINTS}",
                        fontSize = 13.sp,
                        color = if (state.count > Rules.MAX_TEXT_CODE_POINTS)
                            MaterialTheme.colorScheme.error else AdminColors.textSecondary,
                    )
                }
                // Without singleLine the field accepts line breaks and scrolls within its fixed
                // 120dp height; each edit goes to vm.setText and the shown value comes back from
                // state.text.
                OutlinedTextField(
                    value = state.text,
                    onValueChange = vm::setText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    placeholder = { Text("Type a message") },
                    shape = RoundedCornerShape(12.dp),
                )
            }
        }

        // A chooser only where the state offers one; otherwise the server decides.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (state.showsDurationChooser) {
                Text("Show on screen for", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // Only durations from Rules.DISPLAY_SECONDS can be picked; the choice goes to
                // vm.setSecs and state.secs decides which segment is highlighted.
                SecondsPicker(seconds = state.secs, onSeconds = vm::setSecs)
            } else {
                Text(
                    "Shown for the time set by the server",
                    color = AdminColors.textSecondary,
                    fontSize = 14.sp,
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Preview", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The preview takes the raw text and lucky number, so it follows typing and picking
            // before anything is sent.
            Preview(state.text, state.isLucky, state.luckyNumber)
            Text(
                "video keeps playing underneath",
                fontSize = 12.sp,
                color = AdminColors.textSecondary,
            )
        }

        // An error from state appears between the preview and the publish button.
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
        }
        if (state.isLucky) {
            // Only in lucky mode, and only once lastLuckySeconds has a value; a null leaves no
            // line at all.
            lastLuckySeconds?.let {
                Text(LuckyText.shownFor(it), color = AdminColors.onlineGreen, fontSize = 14.sp)
            }
        }

        // Whether taps reach vm.publish is decided by state.canPublish alone; the sending flag
        // only changes what the button shows.
        Button(
            onClick = vm::publish,
            enabled = state.canPublish,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AdminColors.primary),
        ) {
            // While sending, a 20dp white spinner replaces the icon and label inside the same
            // 52dp-high button.
            if (state.sending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White, strokeWidth = 2.dp,
                )
            } else {
                Icon(Icons.AutoMirrored.Filled.Send, null, Modifier.size(18.dp))
                Spacer(Modifier.size(8.dp))
                // Lucky mode asks LuckyText for the label from the picked number; otherwise the
                // total appears only once the summary has loaded, so a total of 12 gives "Publish
                // to all 12 screens", and before that the label is just "Publish".
                Text(
                    if (state.isLucky) LuckyText.publishButton(state.luckyNumber)
                    else if (screens.loaded) "Publish to all ${screens.total} screens" else "Publish",
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Text(
            "Screens that confirm within 30 min count as received.",
            color = AdminColors.textSecondary, fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Segmented picker over the allowed display times. */
@Composable
private fun SecondsPicker(seconds: Int, onSeconds: (Int) -> Unit) {
    // Segments come straight from Rules.DISPLAY_SECONDS in its order, 40dp high; if seconds
    // matches none of them, no segment is highlighted.
    Segmented(
        Rules.DISPLAY_SECONDS, seconds, 40.dp,
        {
            // Only 60, 120 and 180 get minute labels; any other value is shown in seconds, so 90
            // reads "90 s" and 240 reads "240 s".
            when (it) {
                60 -> "1 min"
                120 -> "2 min"
                180 -> "3 min"
                else -> "$it s"
            }
        },
        onSeconds,
    )
}

/**
 * The list order puts Message first and Lucky Number second; any mode other than LUCKY is labeled
 * "Message".
 */
@Composable
private fun ModeSwitch(mode: SendMode, onMode: (SendMode) -> Unit) =
    Segmented(
        items = listOf(SendMode.MESSAGE, SendMode.LUCKY),
        selected = mode,
        height = 44.dp,
        label = { if (it == SendMode.LUCKY) "Lucky Number" else "Message" },
        onSelect = onMode,
    )

/**
 * Equal-width segments that always fill the width.
 */
@Composable
private fun <T> Segmented(
    items: List<T>,
    selected: T,
    height: Dp,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // Every segment gets weight 1f in a row with 4dp gaps, so widths are equal whatever the label
    // lengths; an empty list leaves just the bordered, padded frame.
    Row(
        Modifier
            .fillMaxWidth()
            .border(1.dp, AdminColors.border, RoundedCornerShape(12.dp))
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Selection is by equality, so any item equal to selected is highlighted, and repeated
        // items in the list would light up together.
        items.forEach { item ->
            val active = item == selected
            // The tap calls onSelect even for the segment already selected, so callers receive
            // repeat selections.
            Box(
                Modifier
                    .weight(1f)
                    .height(height)
                    .background(
                        if (active) AdminColors.primary else Color.Transparent,
                        RoundedCornerShape(9.dp)
                    )
                    .clickable { onSelect(item) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label(item),
                    color = if (active) Color.White else AdminColors.text,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * FlowRow needs the experimental layout opt-in; the picker reads everything from SendUi and
 * reports back only through the three callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LuckyPicker(
    state: SendUi,
    onGroup: (Int) -> Unit,
    onNumber: (String) -> Unit,
    onQuery: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Group", fontSize = 14.sp, fontWeight = FontWeight.Medium)
        // Groups 0 to 9 are fixed here rather than read from state; tapping one calls onGroup with
        // its digit, and the chip equal to state.luckyGroup is highlighted.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            (0..9).forEach { g ->
                PickCell(g.toString(), g == state.luckyGroup, Modifier.size(44.dp)) { onGroup(g) }
            }
        }

        Text("Number", fontSize = 14.sp, fontWeight = FontWeight.Medium)
        // A null allowed list means the numbers have not arrived yet, which the when below checks
        // first.
        val all = state.allowed
        val current = state.luckyNumber

        // state.groupNumbers is read again only when the group, the query or the allowed list
        // changes; otherwise the cached list is reused across recompositions.
        val groupNumbers = remember(state.luckyGroup, state.luckyQuery, all) { state.groupNumbers }
        val gridState = rememberLazyGridState()
        // Scroll the grid to the selected number.
        LaunchedEffect(current, state.luckyGroup) {
            // indexOf gives -1 when the selected number is absent from the filtered list or
            // nothing is selected, and takeIf drops that, so the grid only scrolls to a number it
            // shows; a changed query alone does not restart this effect.
            groupNumbers.indexOf(state.luckyNumber).takeIf { it >= 0 }?.let { gridState.animateScrollToItem(it) }
        }

        when {
            // Loading is checked before emptiness, so a missing list shows the loading text
            // instead of a no-matches message.
            all == null -> Text(
                "Loading allowed numbers…",
                color = AdminColors.textSecondary,
                fontSize = 13.sp,
            )

            // LuckyText builds the message from the current group and query.
            groupNumbers.isEmpty() -> Text(
                LuckyText.noMatches(state.luckyGroup, state.luckyQuery),
                color = AdminColors.textSecondary,
                fontSize = 13.sp,
            )

            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(76.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys are the number strings themselves, so groupNumbers must not repeat a value,
                // because lazy layouts reject a key used twice; the keys also keep cell identity
                // when the filter changes.
                items(groupNumbers, key = { it }) { n ->
                    PickCell(
                        label = n,
                        selected = n == state.luckyNumber,
                        modifier = Modifier.fillMaxWidth(), // fill the grid cell
                        monospace = true,
                        onClick = { onNumber(n) },
                    )
                }
            }
        }

        // The number keyboard is only a hint; whatever text arrives goes to onQuery, and the new
        // luckyQuery is one of the keys that refreshes the cached list above.
        OutlinedTextField(
            value = state.luckyQuery,
            onValueChange = onQuery,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Search number") },
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // LuckyText.summary describes the picked number; with nothing picked, the prompt is shown
        // in the secondary color.
        Text(
            current?.let(LuckyText::summary) ?: "Pick a number",
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = if (current != null) AdminColors.text else AdminColors.textSecondary,
        )
    }
}

/**
 * Selectable cell; [modifier] carries the sizing.
 */
@Composable
internal fun PickCell(
    label: String,
    selected: Boolean,
    modifier: Modifier,
    monospace: Boolean = false,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so its size or fill bounds the rounded background, border
    // and click area added after it.
    Box(
        modifier
            .background(
                if (selected) AdminColors.primary else Color.White,
                RoundedCornerShape(10.dp)
            )
            .border(
                1.dp,
                if (selected) AdminColors.primary else AdminColors.border,
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A null font family falls back to the text style's default, so only cells created with
        // monospace set get fixed-width digits.
        Text(
            label,
            color = if (selected) Color.White else AdminColors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = if (monospace) FontFamily.Monospace else null,
        )
    }
}

/**
 * Preview of the on-screen overlay: the lucky reveal or the message strip.
 */
@Composable
private fun Preview(text: String, isLucky: Boolean, luckyNumber: String?) {
    // The dark 110dp box frames both overlays, with 12dp padding keeping them off its edges;
    // isLucky alone picks which one is drawn.
    Box(
        Modifier
            .fillMaxWidth()
            .height(110.dp)
            .background(AdminColors.dark, RoundedCornerShape(12.dp))
            .padding(12.dp),
    ) {
        if (isLucky) {
            LuckyPreview(luckyNumber)
        } else {
            MessagePreview(text)
        }
    }
}

/**
 * White at 85% alpha, 9sp bold with 2sp letter spacing, shared by the lucky title and the group
 * caption.
 */
@Composable
private fun PreviewLabel(s: String) =
    Text(s, color = Color.White.copy(alpha = 0.85f), fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)

@Composable
private fun LuckyPreview(number: String?) {
    // The number and, once one is picked, its group badge.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                PreviewLabel("Mumbai Rajshree Star")
                // With no number picked, three question marks hold the place in the same monospace
                // style.
                Text(
                    number ?: "???",
                    color = AdminColors.yellow,
                    fontSize = 34.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace, letterSpacing = 4.sp,
                )
            }
            // The group badge is drawn only with a picked number, since Rules.luckyGroup needs
            // one.
            if (number != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    PreviewLabel("GROUP")
                    Box(
                        Modifier
                            .size(40.dp)
                            .background(AdminColors.yellow, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The badge digit comes from Rules.luckyGroup on the number, not from the
                        // state.luckyGroup used by the picker.
                        Text(
                            Rules.luckyGroup(number).toString(),
                            color = AdminColors.text,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Declared on BoxScope so it can align itself to the bottom of the Preview box, leaving the dark
 * area above it clear.
 */
@Composable
private fun BoxScope.MessagePreview(text: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .background(AdminColors.yellow, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text("NOTICE · NOW", color = AdminColors.text, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        // ifBlank also catches whitespace-only text, so "   " shows the placeholder; longer text
        // stops at three lines with an ellipsis.
        Text(
            text.ifBlank { "Your message appears here" },
            color = AdminColors.text,
            fontSize = 14.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
