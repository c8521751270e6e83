/*
 * Holds an editable grid of draw results in a StateFlow, loading it from the admin API at
 * construction and again whenever load is called. Each edit method replaces the entry list
 * immutably through update and clears the saved flag, so saved is true only right after a
 * successful save. Saving validates a snapshot of the entries, sends them, and then replaces the
 * grid with what the server returns. Times are converted to labels with Rules.hourLabel12h on the
 * way in and back with Rules.hourFromText on the way out.
 */
package feed.admin.ui.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import feed.admin.data.AdminApi
import feed.admin.data.ApiError
import feed.admin.data.userMessage
import feed.shared.DrawResultDto
import feed.shared.Rules
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads the draw results and saves edits. Each row is an (hour, 3-digit number) pair.
 */
class ResultsViewModel(private val api: AdminApi) : ViewModel() {

    private val _state = MutableStateFlow(ResultsUi(loading = true))
    val state: StateFlow<ResultsUi> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clearing error and saved here wipes old messages on reload; if the load fails, the
        // previous entries stay.
        _state.update { it.copy(loading = true, error = null, saved = false) }
        viewModelScope.launch {
            try {
                val entries = api.drawResults()
                    .map { EditableResult(Rules.hourLabel12h(it.time), it.number) }
                _state.update { it.copy(loading = false, entries = entries) }
            } catch (e: ApiError) {
                _state.update { it.copy(loading = false, error = e.userMessage("Couldn't load results")) }
            }
        }
    }

    fun add() {
        // New rows always start as 12:00 AM / 000, so adding two rows in a row gives a duplicate
        // time that validate rejects until one is changed.
        _state.update { it.copy(entries = it.entries + EditableResult("12:00 AM", "000"), saved = false) }
    }

    fun remove(index: Int) {
        _state.update {
            if (index !in it.entries.indices) it
            else it.copy(entries = it.entries.filterIndexed { i, _ -> i != index }, saved = false)
        }
    }

    fun setTime(index: Int, time: String) {
        // An out-of-range index matches no row, so the list is copied unchanged but saved is still
        // cleared.
        _state.update { st ->
            st.copy(entries = st.entries.mapIndexed { i, e -> if (i == index) e.copy(time = time) else e }, saved = false)
        }
    }

    fun setNumber(index: Int, number: String) {
        // For example, "1a2b34" becomes "123", while "12" stays short and is only rejected by
        // validate.
        _state.update { st ->
            val digits = number.filter { it in '0'..'9' }.take(3)
            st.copy(entries = st.entries.mapIndexed { i, e -> if (i == index) e.copy(number = digits) else e }, saved = false)
        }
    }

    /** Validate, then send all entries and show what the server returns. */
    fun save() {
        val st = _state.value
        // Ignores a second save while one is in flight.
        if (st.saving) return
        val problem = validate(st.entries)
        if (problem != null) {
            _state.update { it.copy(error = problem) }
            return
        }
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            try {
                val payload = st.entries.map {
                    // The !! relies on validate having parsed every time in this same snapshot;
                    // edits made after the check are not sent.
                    DrawResultDto(time = Rules.hourFromText(it.time)!!, number = it.number.trim())
                }
                val saved = api.setDrawResults(payload)
                _state.update {
                    it.copy(saving = false, saved = true,
                        entries = saved.map { r -> EditableResult(Rules.hourLabel12h(r.time), r.number) })
                }
            } catch (e: ApiError) {
                _state.update { it.copy(saving = false, error = e.userMessage("Couldn't save results")) }
            }
        }
    }

    // First problem with the grid, or null if valid.
    private fun validate(entries: List<EditableResult>): String? {
        val seen = HashSet<String>()
        for (e in entries) {
            // Checks run per row in order (time, then number, then duplicate), and the first
            // failure wins, so rows 2:00 PM/123 and 2:00 PM/45 report the number error.
            val hour = Rules.hourFromText(e.time) ?: return "Time must be an hour like 2:00 PM"
            if (!NUMBER.matches(e.number.trim())) return "Number must be three digits"
            if (!seen.add(hour)) return "Duplicate time ${Rules.hourLabel12h(hour)}"
        }
        return null
    }

    private companion object {
        val NUMBER = Regex("[0-9]{3}")
    }
}
