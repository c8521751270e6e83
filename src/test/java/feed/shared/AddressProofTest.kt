/*
 * Recomputes the address proof with the JDK's SHA-256 and HmacSHA256 to pin down AddressProof. The
 * key id is a prefix of the token's hash, the MAC uses that hex hash as its key, and matches()
 * compares two MAC strings.
 */
package feed.shared

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AddressProofTest {
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    @Test fun keyIdAndMacFollowTheTokensHash() {
        val token = "device-token-42"
        val hash = hex(MessageDigest.getInstance("SHA-256").digest(token.toByteArray()))
        // The key id is the first 16 hex characters of the token's SHA-256.
        assertEquals(hash.take(16), AddressProof.keyId(token))

        // The HMAC key is the bytes of the hex string, not the raw 32-byte digest.
        val hmac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(hash.toByteArray(), "HmacSHA256")) }
        // The signed message is the nonce and address joined by "|".
        val expected = hex(hmac.doFinal("nonce-1|https://feed.example".toByteArray()))
        assertEquals(expected, AddressProof.mac(hash, "nonce-1", "https://feed.example"))
        assertEquals(expected, AddressProof.macForToken(token, "nonce-1", "https://feed.example"))

        assertTrue(AddressProof.matches(expected, expected))
        // A different nonce gives a different MAC, so matches() fails.
        assertFalse(AddressProof.matches(expected, AddressProof.macForToken(token, "nonce-2", "https://feed.example")))
    }
}
