/*
 * Serializable wrapper holding a list of numbers kept as strings.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
data class LuckyAllowlistDto(val numbers: List<String>)
