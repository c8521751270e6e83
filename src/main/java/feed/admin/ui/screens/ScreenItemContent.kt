/*
 * Renders the entry at one index of items as a ScreenRow, with a note and a recent-error flag
 * computed against the current time in zone, and with rename, remove, block and problems callbacks
 * bound to that entry.
 */
package feed.admin.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import feed.shared.ScreenDto
import java.time.ZoneId

internal class ScreenItemContent(
    private val items: List<Any?>,
    private val zone: ZoneId,
    private val vm: ScreensViewModel,
    private val onProblems: (ScreenDto) -> Unit,
    private val renaming: MutableState<ScreenDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the entry at index is not a ScreenDto.
        val dto = items[index] as ScreenDto
        // A single timestamp is passed to both screenNote and hasRecentError, so both judge the
        // same instant.
        val now = System.currentTimeMillis()
        val note = screenNote(dto, now, zone)
        val hasRecentError = hasRecentError(dto, now)
        ScreenRow(
            dto,
            note,
            hasRecentError,
            remember(dto) { { renaming.value = dto } },
            remember(vm, dto) { RemoveAction(vm, dto) },
            remember(vm, dto) { BlockAction(vm, dto) },
            remember(onProblems, dto) { OpenProblemsAction(onProblems, dto) },
        )
    }
}
