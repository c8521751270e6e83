/*
 * Immutable snapshot of the send screen. Derived getters compute the trimmed code-point count, the
 * list of lucky numbers to show and the text that would be published, so the screen reads
 * everything from one value.
 */
package feed.admin.ui.send

import feed.shared.Rules
import feed.shared.codePointLength

/** Send screen UI state. */
internal data class SendUi(
    val text: String = "",
    val secs: Int = 60,
    val sending: Boolean = false,
    val error: String? = null,
    val mode: SendMode = SendMode.MESSAGE,
    val luckyGroup: Int = 1,
    val luckyNumber: String? = null,
    val luckyQuery: String = "",
    /** null until the allowlist loads */
    val allowed: Set<String>? = null,
) {
    val count: Int get() = text.trim().codePointLength()

    val isLucky: Boolean get() = mode == SendMode.LUCKY

    val showsDurationChooser: Boolean get() = !isLucky

    /**
     * Keeps numbers of the chosen group that start with the typed query. A null allowlist lets
     * every number through.
     */
    val groupNumbers: List<String>
        get() = Rules.numbersInGroup(luckyGroup)
            .filter { n -> n.startsWith(luckyQuery) && (allowed == null || n in allowed) }

    /**
     * Null blocks publishing.
     */
    val publishText: String?
        get() = if (isLucky) luckyNumber else Rules.validateText(text)

    val canPublish: Boolean get() = !sending && publishText != null
}
