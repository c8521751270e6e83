/*
 * Writes bytes to a file through writeSha256 and checks that the result is the SHA-256 hex of
 * exactly those bytes, with earlier file content replaced.
 */
package feed.common

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class DownloadTest {
    @Test fun writeSha256WritesTheBytesAndReturnsTheirHash() {
        val file = File(Files.createTempDirectory("download").toFile(), "release.apk")
        // Longer old content proves the file is overwritten, not appended or left with a tail.
        file.writeText("stale content that must be replaced")
        val hash = file.writeSha256 { it.write("abc".toByteArray()) }
        // The SHA-256 of "abc" in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash)
        assertArrayEquals("abc".toByteArray(), file.readBytes())
    }
}
