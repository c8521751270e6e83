@file:JvmName("ErrorReporterKt")

package feed.common

// separates the stack trace from the log tail in report details and crash files
const val LOG_SEPARATOR = "\n--- log ---\n"
