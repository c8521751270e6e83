/*
 * Draws one lucky-number grid cell, selected when its number equals the form's current lucky
 * number.
 */
package feed.admin.ui.send

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyGridItemScope.LuckyItemCell(
    index: Int,
    items: List<String>,
    ui: SendUi,
    onNumber: (String) -> Unit,
) {
    val n = items[index]
    val selected = n == ui.luckyNumber
    // Keyed on callback and number, the same action object survives recompositions until either
    // one changes.
    val click = remember(onNumber, n) { PickNumberAction(onNumber, n) }
    PickCell(
        n,
        selected,
        Modifier.height(44.dp),
        true,
        click,
    )
}
