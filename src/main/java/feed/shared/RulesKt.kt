@file:JvmName("RulesKt")

package feed.shared

fun String.codePointLength(): Int = codePointCount(0, length)

/** The first [n] code points, or the whole string if it is no longer. */
fun String.takeCodePoints(n: Int): String {
    if (codePointLength() <= n) {
        return this
    }
    // Cutting at a code-point offset never splits a surrogate pair.
    return substring(0, offsetByCodePoints(0, n))
}
