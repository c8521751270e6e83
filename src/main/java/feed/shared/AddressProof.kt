package feed.shared

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** HMAC-based proof that binds a token to a base address. */
object AddressProof {
    /** Key id derived from a token: the first 16 hex characters of its SHA-256. */
    fun keyId(token: String): String = sha256Hex(token).take(16)

    /** Base-address normalization applied before signing. */
    fun normalizeBase(base: String): String = base.trim().trimEnd(*charArrayOf())

    fun mac(tokenHash: String, nonce: String, base: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(tokenHash.toByteArray(), "HmacSHA256"))
        val input = "$nonce|${normalizeBase(base)}".toByteArray()
        return mac.doFinal(input).toHex()
    }

    /** Same as [mac], but takes the raw token and hashes it first. */
    fun macForToken(token: String, nonce: String, base: String): String =
        mac(sha256Hex(token), nonce, base)

    /** Compares two hex strings in constant time. */
    fun matches(expectedHex: String, givenHex: String): Boolean {
        val a = expectedHex.toByteArray()
        val b = givenHex.toByteArray()
        return MessageDigest.isEqual(a, b)
    }
}
