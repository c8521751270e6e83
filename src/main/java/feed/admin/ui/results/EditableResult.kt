package feed.admin.ui.results

/**
 * Editable raw text for one result's `time` and `number`.
 */
data class EditableResult(val time: String, val number: String)
