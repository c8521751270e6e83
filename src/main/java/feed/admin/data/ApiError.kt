package feed.admin.data

/** Typed errors so the UI can say the reason rather than showing a generic failure. */
sealed class ApiError(message: String? = null) : Exception(message) {
    class Unreachable(cause: Throwable? = null) : ApiError("Server unreachable") {
        /**
         * The superclass constructor takes no cause, so it is attached here once.
         */
        init { if (cause != null) initCause(cause) }
    }
    class Unauthorized : ApiError("Unauthorized")
    class TooManyAttempts : ApiError("Too many attempts")
    class NotFound(msg: String) : ApiError(msg)
    class Invalid(msg: String) : ApiError(msg)
    class Conflict(msg: String) : ApiError(msg)
    class Server(val status: Int) : ApiError("Server error $status")
}
