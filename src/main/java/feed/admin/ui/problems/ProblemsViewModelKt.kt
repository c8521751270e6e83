@file:JvmName("ProblemsViewModelKt")

package feed.admin.ui.problems

import feed.admin.ui.history.whenLabel
import feed.shared.ReportRowDto
import java.time.ZoneId
import java.util.Locale

/** "kind · version · device · when" for one problem row. */
fun reportLine(r: ReportRowDto, nowMs: Long, zone: ZoneId, locale: Locale = Locale.getDefault()): String =
    "${r.kind.name} · ${r.versionName} · ${r.device} · ${whenLabel(r.at, nowMs, zone, locale)}"
