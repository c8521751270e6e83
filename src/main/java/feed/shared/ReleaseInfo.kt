/*
 * Serializable release record with version, file, SHA-256 digest, and a URL that defaults to
 * empty.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseInfo(
    val versionCode: Int,
    val versionName: String,
    val file: String,
    val sha256: String,
    val url: String = "",
)
