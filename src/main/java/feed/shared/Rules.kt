package feed.shared

/**
 * Shared validation rules and limits.
 */
object Rules {
    const val MAX_TEXT_CODE_POINTS = 140
    const val LIVE_WINDOW_MS = 30 * 60 * 1000L
    /** Late-bid grace threshold. */
    const val LATE_THRESHOLD_MS = 60_000L
    const val KIND_TEXT = "text"
    const val KIND_LUCKY = "lucky"
    /** The default lucky-number draw label. */
    const val LUCKY_LABEL = "Mumbai Rajshree Star"
    const val LUCKY_GROUP_LABEL = "GROUP"

    val DISPLAY_SECONDS = listOf(60, 120, 180)

    /** Exactly three digits. */
    private val LUCKY = Regex("[0-9]{3}")

    /** All 3-digit lucky numbers, grouped by their group digit → 10 groups × 100.
     *  sum(hundreds)+sum(tens)+sum(units) ≡ sum(digits) mod 10. */
    private val BY_GROUP: List<List<String>> by lazy {
        List(10) { ArrayList<String>(100) }.also { g ->
            for (n in 0..999) {
                // Group index is the digit sum mod 10, e.g. 472 gives 4+7+2=13, so group 3. Each
                // group gets exactly 100 numbers, because any two leading digits fit exactly one
                // unit digit.
                g[(n / 100 + (n / 10 % 10) + n % 10) % 10]
                    .add(n.toString().padStart(3, '0'))
            }
        }.map(ArrayList<String>::toList)
    }

    /** Every 3-digit number 000–999. */
    val ALL_LUCKY_NUMBERS: List<String> by lazy {
        (0..999).map { it.toString().padStart(3, '0') }
    }

    /** Whole-hour slot "HH:00" in 24-hour form. */
    private val HH_00 = Regex("""^([01][0-9]|2[0-3]):00$""")

    /** 12-hour time with AM/PM, minutes optional but only ":00". */
    private val H12_AMPM = Regex("""^(1[0-2]|0?[1-9])(?::00)?\s*([AaPp][Mm])$""")

    /**
     * The length is checked after trimming and in code points, so an emoji counts once. Blank
     * input gives null.
     */
    fun validateText(raw: String): String? =
        raw.trim().takeIf { it.isNotEmpty() && it.codePointLength() <= MAX_TEXT_CODE_POINTS }

    /** 3-digit lucky number or null. */
    fun luckyNumber(text: String): String? = text.trim().takeIf(LUCKY::matches)

    /** Digit sum of a 3-digit lucky number. */
    fun luckyDigitSum(number: String): Int {
        require(LUCKY.matches(number)) { "not a 3-digit number: $number" }
        return number.sumOf { it - '0' }
    }

    /** A 3-digit number's group digit (0-9): its digit sum mod 10. */
    fun luckyGroup(number: String): Int = luckyDigitSum(number) % 10

    /** The 100 3-digit lucky numbers whose group digit = [group]. */
    fun numbersInGroup(group: Int): List<String> {
        require(group in 0..9) { "group out of range: $group" }
        return BY_GROUP[group]
    }

    // ── Slot times ──────────────────────────────────────────────────────────────
    // A draw slot is the whole-hour timestamp "HH:00".

    /** 12-hour label, e.g. "9:00 AM" / "2:00 PM". */
    fun hourLabel12h(hour24: String): String {
        // Text that is not a whole-hour "HH:00" comes back unchanged.
        val h = hour24(hour24) ?: return hour24
        return "${hour12(h)}:00 ${ampm(h)}"
    }

    /** Compact 12-hour label, e.g. "9 AM" / "2 PM". */
    fun hourLabel12hShort(hour24: String): String {
        val h = hour24(hour24) ?: return hour24
        return "${hour12(h)} ${ampm(h)}"
    }

    private fun hour24(text: String): Int? =
        HH_00.find(text)?.groupValues?.get(1)?.toInt()

    /**
     * Hours 0 and 12 both show as 12, e.g. 0 gives 12 AM and 13 gives 1 PM.
     */
    private fun hour12(h: Int): Int = ((h % 12).takeIf { it != 0 }) ?: 12

    private fun ampm(h: Int): String = if (h < 12) "AM" else "PM"

    /** Parse a user-typed time to a 24-hour slot, or null: minutes must be 00, hour 1-12
     *  needs an AM/PM. Accepts 24h like "09:00" → "09:00", 12h like "2:00 PM" → "14:00". */
    fun hourFromText(text: String): String? {
        val t = text.trim()
        // The 24-hour form is tried first, and its pattern is anchored, so "12:00 PM" falls
        // through to the 12-hour parse.
        hour24(t)?.let { h -> return String.format("%02d:00", h) }
        val m = H12_AMPM.find(t) ?: return null
        val h12 = m.groupValues[1].toInt()
        val pm = m.groupValues[2].equals("PM", ignoreCase = true)
        // The mod 12 maps 12 AM to hour 0 and 12 PM to 12, e.g. "12 AM" gives "00:00" and "2 PM"
        // gives "14:00".
        return String.format("%02d:00", (h12 % 12) + if (pm) 12 else 0)
    }

    /** Field length caps. */
    object Limits {
        const val REPORT_MESSAGE = 1000
        const val REPORT_DETAIL = 16384
        const val REPORT_APP = 50
        const val REPORT_ANDROID = 100
        const val DEVICE = 100
        const val APP_VERSION = 100
        const val SCREEN_NAME = 40
        const val LAST_ERROR = 200
        const val CLIP = 255
    }
}
