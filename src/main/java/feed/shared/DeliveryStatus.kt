/*
 * Serializable delivery states; the lowercase constant names are the exact serialized values.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
enum class DeliveryStatus { received, waiting, missed }
