package feed.admin.data

/**
 * Words to show the user for this error.
 */
fun ApiError.userMessage(fallback: String): String =
    if (this is ApiError.Unreachable) "Can't reach server" else fallback
