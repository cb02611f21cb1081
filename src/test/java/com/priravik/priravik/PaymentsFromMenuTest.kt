package com.priravik.priravik

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.premium.PremiumDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.bindCard

/** The payment account and the promo code, reached from the menu tab as a new rider finds them from the start. */
@RunWith(RobolectricTestRunner::class)
class PaymentsFromMenuTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7907" + (1_000_000..9_999_999).random()

    @Test
    fun `the rider makes a bound card the default, deletes the other and tops the payment account up`() {
        // two cards bound on the bank's page before, the first the default
        val backend = StandIn.server.backend
        val (first, second) = listOf("4111111111111111", "5500000000002222").map { backend.bindCard(phone, it) }
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("tap:navigation_menu", "wait:Promo code", "tap:non_cash", "wait:•••• 2222", "tap:•••• 2222").forEach(host::step)
        host.waitUntil("the second card the default") { second["isChecked"] == true && first["isChecked"] == false }
        host.step("wait:1500") // the screen loads its cards again
        val row = (host.find("cards_list") as ViewGroup).children.first { it.findViewById<TextView>(R.id.card_title).text == "•••• 1111" }
        row.findViewById<View>(R.id.card_delete).performClick()
        listOf("wait:Yes", "tap:Yes").forEach(host::step)
        host.waitUntil("the first card deleted") { runCatching { host.find("•••• 1111") }.isFailure }
        val cards = backend.accounts.getValue(phone).paymentMethods.single { it["id"] == 1 }["bankCards"] as List<*>
        assertEquals(listOf(second), cards)
        // the account offers a top-up, by the amount the server proposes
        listOf("tap:replenishment", "wait:replenish_done").forEach(host::step)
        host.waitUntil("the proposed amount") { (host.find("etReplenishSum") as TextView).text.toString() == "500" }
        listOf("tap:replenish_done", "wait:The account is topped up by 500.0").forEach(host::step)
        assertEquals(500.0, backend.accounts.getValue(phone).balance, 0.0)
    }

    @Test
    fun `the rider activates a promo code from the menu, a wrong one shows its message`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        listOf("tap:navigation_menu", "wait:Promo code", "tap:promocode", "wait:etCode", "type:etCode=NOSUCH", "tap:code_activate", "wait:No such promo code", "tap:OK").forEach(host::step)
        listOf("type:etCode=WELCOME", "tap:code_activate", "wait:Promo WELCOME").forEach(host::step)
        assertEquals(setOf("WELCOME"), StandIn.server.backend.accounts.getValue(phone).usedPromoCodes)
        host.step("tap:Promo WELCOME")
        host.waitUntil("the promo's details") { host.current is PremiumDetailsActivity && (host.find("title") as TextView).text.contains("WELCOME is active") }
    }
}
