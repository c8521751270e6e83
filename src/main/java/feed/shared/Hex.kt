package feed.shared

import java.security.MessageDigest

/** Lower-case hex of these bytes. */
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/** Hex SHA-256 of [text]'s UTF-8 bytes. */
fun sha256Hex(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).toHex()
