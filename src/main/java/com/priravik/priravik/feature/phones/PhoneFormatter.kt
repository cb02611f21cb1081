package com.priravik.priravik.feature.phones

/**
 * Formats phone numbers in the international form (+ and digits) and tells whether a number is
 * complete: a number has [length] digits, country code included.
 */
class PhoneFormatter(private val length: Int = 11) {

    enum class Match { Matches, MatchesPartially, NotMatches }

    fun format(phone: String, international: Boolean = false): String {
        val digits = phone.filter { it.isDigit() }
        return if (digits.isEmpty()) phone else if (international || phone.startsWith("+")) "+$digits" else digits
    }

    fun match(phone: String?): Match {
        val digits = phone.orEmpty().count { it.isDigit() }
        return when {
            digits == length -> Match.Matches
            digits in 1 until length -> Match.MatchesPartially
            else -> Match.NotMatches
        }
    }
}
