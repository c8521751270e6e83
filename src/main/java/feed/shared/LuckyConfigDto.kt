/*
 * Serializable settings bundle in which every property has a default value.
 */
package feed.shared

import kotlinx.serialization.Serializable

/**
 * Properties absent from decoded input fall back to these defaults.
 */
@Serializable
data class LuckyConfigDto(
    val displaySeconds: Int = 105,
    val musicSeconds: Int = 15,
    val speed: Double = 0.67,
    val fadeInMs: Int = 1500,
    val fadeOutMs: Int = 1500,
    val videoVolumeDuringLucky: Double = 0.0,
    val jingleVolume: Double = 0.35,
    val jingleEnabled: Boolean = true,
)
