@file:JvmName("DownloadKt")

package feed.common

import feed.shared.toHex
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.security.DigestOutputStream
import java.security.MessageDigest

/**
 * Opens [this] file truncated for writing and pipes an [OutputStream] through both the file and a
 * streaming SHA-256, so a large artifact is written and hashed in one pass with no whole-array copy.
 * Returns the hex digest of exactly the bytes [write] emitted. [write] must emit the data
 * unencoded; wrap any encoding stream (e.g. gzip) *around* the yielded stream inside it. The stream
 * is closed before the digest is read so buffered tail bytes are flushed into the hash.
 */
fun File.writeSha256(write: (OutputStream) -> Unit): String {
    val digest = MessageDigest.getInstance("SHA-256")
    // use() closes the stream even if write throws. The exception then propagates with no digest,
    // and the file may be partial.
    DigestOutputStream(FileOutputStream(this), digest).use(write)
    // digest() also resets the MessageDigest.
    return digest.digest().toHex()
}
