/*
 * Report form state: draft text, sending and sent flags, optional error.
 */
package feed.admin.ui.report

data class ReportUi(
    val text: String = "",
    val sending: Boolean = false,
    val sent: Boolean = false,
    val error: String? = null,
)
