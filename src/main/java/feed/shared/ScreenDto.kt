/*
 * Carries one screen's status, connection state and most recent error as a serializable value.
 */
package feed.shared

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out of decoded input, but id, name and online must be
 * present.
 */
@Serializable
data class ScreenDto(
    val id: Long,
    val name: String,
    val online: Boolean,
    val lastSeenAt: Long? = null,
    val currentClip: String? = null,
    val appVersion: String? = null,
    val device: String? = null,
    val lastError: String? = null,
    val lastErrorAt: Long? = null,
    val blocked: Boolean = false,
)
