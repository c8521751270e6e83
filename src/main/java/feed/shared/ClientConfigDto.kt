package feed.shared

import kotlinx.serialization.Serializable

/** Client configuration document. */
@Serializable
data class ClientConfigDto(
    val serverUrl: String? = null,
    val fallbackUrls: List<String> = emptyList(),
    val addressListUrls: List<String> = emptyList(),
    val lucky: LuckyConfigDto = LuckyConfigDto(),
    val jingle: SoundItemDto? = null,
    val videoVolume: Double = 0.2,
)
