/*
 * Wraps an ErrorReporter as a suspend function that submits user reports.
 */
package feed.admin.ui

import feed.common.ErrorReporter

internal class UserReportFunction(
    private val reporter: ErrorReporter,
) : suspend (String) -> Boolean {
    override suspend fun invoke(text: String): Boolean = reporter.userReport(text)
}
