/*
 * Checks the shared text, lucky-number and hour rules. Texts are trimmed and counted in code
 * points, and lucky numbers are three digits whose group is the last digit of their digit sum.
 * Hours parse from 12- or 24-hour whole-hour text and print in 12-hour labels.
 */
package feed.shared

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class RulesTest {
    @Test fun validateTextTrimsAndCountsCodePoints() {
        assertEquals("Lift closed", Rules.validateText("  Lift closed \n"))
        // Whitespace only counts as no text.
        assertNull(Rules.validateText(" \t "))
        val emoji = "😀"
        // 140 emoji are 280 UTF-16 chars but 140 code points, so they pass; 141 fail.
        assertEquals(emoji.repeat(140), Rules.validateText(emoji.repeat(140)))
        assertNull(Rules.validateText(emoji.repeat(141)))
        assertEquals(2, "a$emoji".codePointLength())
        assertEquals("a$emoji", "a${emoji}b".takeCodePoints(2))
        assertEquals("ab", "ab".takeCodePoints(5))
    }

    @Test fun luckyNumbersAndGroups() {
        // Surrounding spaces are trimmed, but exactly three digits are required.
        assertEquals("042", Rules.luckyNumber(" 042 "))
        assertNull(Rules.luckyNumber("42"))
        assertNull(Rules.luckyNumber("1234"))
        // 4 + 7 + 2 = 13, so the group is 3.
        assertEquals(3, Rules.luckyGroup("472"))
        val groups = (0..9).map(Rules::numbersInGroup)
        assertEquals(List(10) { 100 }, groups.map { it.size })
        assertEquals(Rules.ALL_LUCKY_NUMBERS, groups.flatten().sorted())
        // Every number listed in a group maps back to that group.
        groups.forEachIndexed { g, numbers -> numbers.forEach { assertEquals(g, Rules.luckyGroup(it)) } }
        assertThrows(IllegalArgumentException::class.java) { Rules.numbersInGroup(10) }
        assertThrows(IllegalArgumentException::class.java) { Rules.luckyGroup("7") }
    }

    @Test fun hoursParseAndLabel() {
        mapOf("2 PM" to "14:00", "12 AM" to "00:00", "12 PM" to "12:00", "2:00 pm" to "14:00", "09:00" to "09:00")
            .forEach { (text, hour) -> assertEquals(text, hour, Rules.hourFromText(text)) }
        // Minutes other than :00, a 12-hour value outside 1 to 12, 24:00 and a bare number all
        // fail.
        listOf("13:30", "13 PM", "0 AM", "24:00", "9").forEach { assertNull(it, Rules.hourFromText(it)) }
        assertEquals("12:00 AM", Rules.hourLabel12h("00:00"))
        assertEquals("1:00 PM", Rules.hourLabel12h("13:00"))
        assertEquals("12 PM", Rules.hourLabel12hShort("12:00"))
        assertEquals("9 AM", Rules.hourLabel12hShort("09:00"))
        // A time that is not a whole hour is returned as given.
        assertEquals("13:30", Rules.hourLabel12h("13:30"))
    }
}
