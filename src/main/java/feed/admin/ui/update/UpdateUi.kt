/*
 * Banner state that is visible only while a release is known and has not been dismissed.
 */
package feed.admin.ui.update

import feed.shared.ReleaseInfo

data class UpdateUi(
    val info: ReleaseInfo? = null,
    val dismissed: Boolean = false,
) {
    val visible: Boolean get() = info != null && !dismissed
    val title: String get() = "Update available (${info?.versionName})"
}
