/*
 * Declares wish screen callbacks: option changes, another phone number, the wish action, contact
 * selection, opening and closing.
 */
package app.analytics

import com.priravik.priravik.struct.Option

interface WishScreenListener {

    fun onOptionChange(option: Option?)

    fun onOtherPhone(phone: String)

    fun onWish()

    fun onSelectContact()

    fun onWishClose()

    fun onWishScreen(screen: String)

}
