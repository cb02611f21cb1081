/*
 * Supplies a PhoneFormatter through a single getter.
 */
package app.interactor

import com.priravik.priravik.feature.phones.PhoneFormatter

interface PhoneScreenProvider {

    fun getPhoneScreen(): PhoneFormatter
}
