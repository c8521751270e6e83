/*
 * Serializable set of three report kinds, encoded by their constant names as written.
 */
package feed.shared

import kotlinx.serialization.Serializable

@Serializable
enum class ReportKind { crash, error, user_report }
