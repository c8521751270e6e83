/*
 * Serialized sign-in body: the username and password to check.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
)
