package feed.common

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/** Writes a crash report plus the recent log buffer to a file per crash. */
class CrashCapture(private val dir: File) {

    fun install(onCrash: () -> Unit = {}) {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                dir.mkdirs()
                val trace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }
                val log = LogRing.snapshot()
                // pending() sorts on this name, so name order follows the millisecond timestamp.
                File(dir, "crash-${System.currentTimeMillis()}.txt")
                    .writeText("thread: ${thread.name}\n$trace\n--- log ---\n$log\n")
                prune()
                onCrash()
            }
            // Runs even when writing the report failed, so any previously installed handler still
            // receives the crash.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    /** Crash files, oldest first. */
    fun pending(): List<File> = dir.listFiles { f -> f.isFile && f.name.startsWith("crash-") && f.name.endsWith(".txt") }
        .orEmpty()
        .sortedBy { it.name }

    /** Keeps the newest [MAX_FILES] crash files and deletes the rest. */
    fun prune() {
        // With 13 crash files, the 3 oldest are deleted. With 10 or fewer, nothing is.
        pending().dropLast(MAX_FILES).forEach { it.delete() }
    }

    private companion object {
        /** Retain only the newest 10 crash files; older ones are deleted on each prune. */
        const val MAX_FILES = 10
    }
}
