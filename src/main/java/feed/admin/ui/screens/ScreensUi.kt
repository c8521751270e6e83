/*
 * Immutable state holding screens pending removal or block, a blocked-open flag and messages; all
 * default empty.
 */
package feed.admin.ui.screens

import feed.shared.ScreenDto

data class ScreensUi(
    val confirmRemove: ScreenDto? = null,
    val confirmBlock: ScreenDto? = null,
    val blockedOpen: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
)
