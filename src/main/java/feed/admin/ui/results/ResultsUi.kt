package feed.admin.ui.results

/**
 * UI state for the results editor.
 */
data class ResultsUi(
    val entries: List<EditableResult> = emptyList(),
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val saved: Boolean = false,
)
