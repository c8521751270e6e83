package feed.common

import feed.shared.ReleaseInfo
import java.util.concurrent.CancellationException

/** Update check outcome. */
sealed interface UpdateCheck {
    data class Available(val info: ReleaseInfo) : UpdateCheck
    data object NoUpdate : UpdateCheck
    data object Error : UpdateCheck
}

/**
 * The newer-release rule, isolated from any transport: a release is newer iff
 * the installed versionCode is strictly below the release's. Equal is not
 * newer. [fetchLatest] is the caller's I/O; null means no release is known.
 * Any failure becomes [UpdateCheck.Error]; CancellationException
 * propagates so structured concurrency keeps working.
 */
suspend fun checkForUpdate(
    currentVersionCode: Int,
    fetchLatest: suspend () -> ReleaseInfo?,
): UpdateCheck = try {
    val release = fetchLatest()
    // With installed 41, release 42 gives Available, and release 41 or null gives NoUpdate.
    if (release != null && release.versionCode > currentVersionCode)
        UpdateCheck.Available(release)
    else UpdateCheck.NoUpdate
} catch (e: CancellationException) {
    // Rethrown before the general catch, which would otherwise turn cancellation into Error.
    throw e
} catch (e: Exception) {
    UpdateCheck.Error
}
