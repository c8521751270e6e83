package feed.shared

import java.net.URI

private fun finiteOr(value: Double, fallback: Double): Double =
    if (value.isFinite()) value else fallback

/** Replaces non-finite values with defaults and clamps every value to [ConfigLimits]. */
fun LuckyConfigDto.clamped(): LuckyConfigDto {
    val d = LuckyConfigDto()
    val display = displaySeconds.coerceIn(ConfigLimits.LUCKY_SECONDS)
    return copy(
        displaySeconds = display,
        musicSeconds = musicSeconds.coerceIn(ConfigLimits.MUSIC_SECONDS).coerceAtMost(display),
        speed = finiteOr(speed, d.speed).coerceIn(ConfigLimits.SPEED),
        fadeInMs = fadeInMs.coerceIn(ConfigLimits.FADE_MS),
        fadeOutMs = fadeOutMs.coerceIn(ConfigLimits.FADE_MS),
        videoVolumeDuringLucky = finiteOr(videoVolumeDuringLucky, d.videoVolumeDuringLucky)
            .coerceIn(ConfigLimits.VOLUME),
        jingleVolume = finiteOr(jingleVolume, d.jingleVolume).coerceIn(ConfigLimits.VOLUME),
    )
}

/** Returns the trimmed URL if it is https with a host and no query, fragment or user info; otherwise null. */
fun plainHttpsUrlOrNull(raw: String?): String? {
    val value = raw?.trim() ?: return null
    val uri = try {
        URI(value)
    } catch (e: Exception) {
        return null
    }
    return value.takeIf {
        uri.scheme == "https" && !uri.host.isNullOrEmpty() &&
            uri.rawQuery == null && uri.rawFragment == null && uri.rawUserInfo == null
    }?.trimEnd(*charArrayOf())
}

private fun List<String>.httpsOnly(max: Int): List<String> =
    mapNotNull(::plainHttpsUrlOrNull).distinct().take(max)

/** Filters URLs to plain https and clamps numeric values; the jingle is kept as is. */
fun ClientConfigDto.sanitized(): ClientConfigDto = copy(
    serverUrl = plainHttpsUrlOrNull(serverUrl),
    fallbackUrls = fallbackUrls.httpsOnly(8),
    addressListUrls = addressListUrls.httpsOnly(3),
    lucky = lucky.clamped(),
    videoVolume = finiteOr(videoVolume, ClientConfigDto().videoVolume).coerceIn(ConfigLimits.VOLUME),
)
