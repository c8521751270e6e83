/*
 * Serialized sign-in reply: the token returned for the session.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
)
