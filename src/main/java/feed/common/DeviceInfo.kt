/*
 * Builds the device and Android lines of a report from Build, each cut to its Rules limit.
 */
package feed.common

import android.os.Build
import feed.shared.Rules

/** The device fields of a report. */
object DeviceInfo {
    fun device(): String = "${Build.MANUFACTURER} ${Build.MODEL}".take(Rules.Limits.DEVICE)

    fun android(): String = "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})".take(Rules.Limits.REPORT_ANDROID)
}
