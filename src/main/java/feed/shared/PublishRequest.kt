package feed.shared

import kotlinx.serialization.Serializable

/** One feed entry to publish. */
@Serializable
data class PublishRequest(
    val text: String,
    val displaySeconds: Int,
    val kind: String? = null,
)
