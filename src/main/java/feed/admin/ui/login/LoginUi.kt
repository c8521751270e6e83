/*
 * Login screen field values, busy flag and error text.
 */
package feed.admin.ui.login

/** UI state for the login screen. */
data class LoginUi(
    val server: String,
    val username: String,
    val password: String = "",
    val busy: Boolean = false,
    val error: String? = null,
) {
    /**
     * A whitespace-only password passes, but server and username must not be blank.
     */
    val canSubmit: Boolean
        get() = !busy && server.isNotBlank() && username.isNotBlank() && password.isNotEmpty()
}
