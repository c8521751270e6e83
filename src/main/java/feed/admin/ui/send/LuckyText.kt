/*
 * Holds the send form's fixed labels and builds the texts that depend on a chosen number or a
 * search query.
 */
package feed.admin.ui.send

import feed.shared.Rules

/** All visible copy for the send form. */
internal object LuckyText {
    const val TAB_MESSAGE = "Message"
    const val TAB_LUCKY = "Lucky Number"

    const val PREVIEW_LABEL = "Mumbai Rajshree Star"
    const val PREVIEW_PLACEHOLDER = "???"
    const val PREVIEW_GROUP = "GROUP"

    const val NUMBER_TITLE = "Number"
    const val SEARCH_LABEL = "Type digits to find a number"
    const val GROUP_TITLE = "Group"
    const val LOADING_ALLOWED = "Loading allowed numbers…"
    const val PICK_HINT = "Pick a number"

    const val DURATION_CAPTION = "Shown for the time set by the server"

    fun shownFor(seconds: Int) = "Shown for $seconds s"

    fun summary(number: String) =
        "Lucky Number $number → group ${Rules.luckyGroup(number)} (${explanation(number)})"

    /**
     * Joins every character of number with " + ". With a digit sum of 11 from Rules for "47", the
     * text reads "4 + 7 = 11 → last digit 1"; sums of 9 or less end after the sum.
     */
    fun explanation(number: String): String {
        val sum = Rules.luckyDigitSum(number)
        val digits = number.toList().joinToString(" + ")
        return if (sum > 9) "$digits = $sum → last digit ${sum % 10}" else "$digits = $sum"
    }

    /**
     * With a null number, the label names no number.
     */
    fun publishButton(number: String?) =
        if (number == null) "Publish Lucky Number" else "Publish Lucky Number $number"

    /**
     * Filled with the current group and the search query when no number matches it.
     */
    fun noMatches(group: Int, query: String) =
        "No numbers in group $group start with $query"
}
