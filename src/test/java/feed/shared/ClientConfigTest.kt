/*
 * Checks ClientConfigDto.sanitized(): URLs are trimmed, only plain https ones survive and lists
 * are capped, and numeric settings are clamped to their ranges, with NaN and infinite values
 * replaced.
 */
package feed.shared

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ClientConfigTest {
    @Test fun sanitizedKeepsPlainHttpsUrlsWithinTheirCaps() {
        val urls = (1..10).map { "https://s$it.example/feed" }
        val config = ClientConfigDto(
            serverUrl = " https://feed.example/api ",
            fallbackUrls = listOf("http://plain.example", urls[0]) + urls,
            addressListUrls = listOf("https://a.example/?x=1", "https://u:p@b.example", "https://c.example/#f") + urls,
        ).sanitized()
        assertEquals("https://feed.example/api", config.serverUrl)
        assertEquals(urls.take(8), config.fallbackUrls)
        assertEquals(urls.take(3), config.addressListUrls)
        listOf("ftp://x.example", "https:///path", "not a url", null).forEach { assertNull(plainHttpsUrlOrNull(it)) }
    }

    @Test fun numbersAreClampedAndNonFiniteOnesReplaced() {
        val lucky = LuckyConfigDto(
            displaySeconds = 1000, musicSeconds = 400, speed = Double.NaN, fadeInMs = -5, fadeOutMs = 20_000,
            videoVolumeDuringLucky = Double.POSITIVE_INFINITY, jingleVolume = 3.0,
        )
        val config = ClientConfigDto(lucky = lucky, videoVolume = Double.NaN).sanitized()
        // 1000 and 400 drop to 300, NaN speed becomes 0.67, fades clamp to 0 and 10,000, infinite
        // volume becomes 0.0, and 3.0 drops to 1.0.
        assertEquals(LuckyConfigDto(300, 300, 0.67, 0, 10_000, 0.0, 1.0), config.lucky)
        // A NaN video volume falls back to 0.2.
        assertEquals(0.2, config.videoVolume, 0.0)
        // A display time of 1 is raised to 5, and the music time of 15 comes down to the same 5.
        assertEquals(5, LuckyConfigDto(displaySeconds = 1, musicSeconds = 15).clamped().displaySeconds)
        assertEquals(5, LuckyConfigDto(displaySeconds = 1, musicSeconds = 15).clamped().musicSeconds)
        assertEquals(2.0, LuckyConfigDto(speed = 9.0).clamped().speed, 0.0)
    }
}
