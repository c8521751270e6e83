package feed.common

// Classification of an HTTP status. Ok = accepted; Retry = transient, back off;
// Rejected = any other 4xx, the request was refused.
enum class SendResult {
    Ok, Retry, Rejected;

    companion object {
        fun of(status: Int): SendResult = when {
            status in 200..299 -> Ok
            // Must come before the 4xx range because when takes the first match. Other non-2xx
            // statuses also retry.
            status == 401 || status == 408 || status == 429 -> Retry
            status in 400..499 -> Rejected
            else -> Retry
        }
    }
}
