package app.interactor

import com.priravik.priravik.feature.phones.PhoneFormatter

/** The phone formatting the screens use. */
class PhoneScreenProviderImpl : PhoneScreenProvider {
    private val formatter = PhoneFormatter()

    override fun getPhoneScreen(): PhoneFormatter = formatter
}
