package feed.shared

import kotlinx.serialization.Serializable

/**
 * Ein Ton mit Name, SHA-256-Pruefsumme, Groesse und URL.
 */
@Serializable
data class SoundItemDto(
    val name: String,
    val sha256: String,
    val size: Long,
    val url: String,
)
