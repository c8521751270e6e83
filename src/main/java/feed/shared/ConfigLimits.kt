package feed.shared

import kotlin.ranges.ClosedFloatingPointRange

/**
 * Value ranges for config settings. Pure constants - no platform dependencies.
 */
object ConfigLimits {
    /**
     * All ranges are inclusive at both ends; speed spans quarter to double.
     */
    val SPEED: ClosedFloatingPointRange<Double> = 0.25..2.0
    val FADE_MS: IntRange = 0..10_000
    val VOLUME: ClosedFloatingPointRange<Double> = 0.0..1.0
    val LUCKY_SECONDS: IntRange = 5..300
    /**
     * Unlike LUCKY_SECONDS, zero is allowed here.
     */
    val MUSIC_SECONDS: IntRange = 0..300

    // Maximum number of fallback URLs.
    const val MAX_FALLBACK_URLS = 8
    // Maximum number of address-list URLs; tighter than MAX_FALLBACK_URLS.
    const val MAX_ADDRESS_LIST_URLS = 3
}
