package com.priravik.priravik

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.google.gson.Gson
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.premium.PremiumDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Addresses
import server.Catalog
import server.Trip
import server.bindCard

/** The payment account (its history, adding a card after the CPF), the promo code and the wallet, reached from the menu tab as a new rider finds them from the start. */
@RunWith(RobolectricTestRunner::class)
class PaymentsFromMenuTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7907" + (1_000_000..9_999_999).random()

    /** The menu's payment account opens on the default card, which the app has once it has loaded the cards. */
    private fun cardsLoaded(host: AppHost) =
        host.waitUntil("the cards loaded") { standIn.graph.paymentsInteractor.getSelectedPaymentMethod() != null }

    @Test
    fun `the rider makes a bound card the default, deletes the other and tops the payment account up`() {
        // two cards bound on the bank's page before, the first the default
        val backend = StandIn.server.backend
        val (first, second) = listOf("4111111111111111", "5500000000002222").map { backend.bindCard(phone, it) }
        val host = AppHost(app)
        host.startAsNewRider(phone)
        cardsLoaded(host)
        listOf("tap:navigation_menu", "wait:Promo code", "tap:non_cash", "wait:•••• 2222", "tap:•••• 2222").forEach(host::step)
        assertEquals("Account No. 100001", (host.current as AppCompatActivity).supportActionBar?.title.toString())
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
        // the account's history lists the top-up
        listOf("back", "wait:history_panel", "tap:history_panel", "wait:Top-up 500.0").forEach(host::step)
    }

    @Test
    fun `a rider who owes for a trip sees it with its route in the account's debt panel, then on the account screen`() {
        // a trip ridden before, paid from the card account, which holds nothing: its price is owed
        val backend = StandIn.server.backend
        backend.bindCard(phone, "4111111111111111")
        val route = Gson().toJsonTree(listOf("Central Station", "Airport Departures").map { name ->
            Addresses.all.first { it.name == name }.let { mapOf("name" to it.name, "latitude" to it.latitude, "longitude" to it.longitude) }
        })
        val trip = Trip(backend.nextId(), phone, Catalog.cities.first().id, route, null, 1, null).also { backend.trips[it.id] = it }
        repeat(4) { StandIn.server.stepTrip(trip.id) }
        val host = AppHost(app)
        host.startAsNewRider(phone)
        cardsLoaded(host)
        listOf("tap:navigation_menu", "wait:Promo code", "tap:non_cash", "wait:debt_panel", "tap:debt_panel", "wait:Unpaid trips",
            "wait:Central Station", "wait:Airport Departures", "tap:OK").forEach(host::step)
        host.waitUntil("what is owed, on the account screen") {
            host.current.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.startsWith("You owe ${trip.owed} ") == true
        }
    }

    @Test
    fun `the rider opens a wallet with the code sent to their phone, then sees how to top it up and its id`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        // the menu offers the wallet; its introduction, then the rider's names and consent
        listOf("tap:navigation_menu", "wait:kaspro_registration", "tap:kaspro_registration", "wait:onboarding_continue",
            "tap:onboarding_continue", "tap:onboarding_continue", "wait:etSurname", "type:etSurname=Lee", "tap:scPrivatePolicy",
            "wait:500", "tap:bNext", "wait:pvCode").forEach(host::step)
        val account = StandIn.server.backend.accounts.getValue(phone)
        listOf("type:pvCode=${account.walletCode}", "tap:bCheckCode", "wait:onboarding_continue", "tap:onboarding_continue",
            "tap:onboarding_continue", "wait:wallet_top_up").forEach(host::step)
        assertEquals("Ann Lee", account.wallet?.get("statusText"))
        // a top-up method's type shows the wallet's account to pay to and the steps
        listOf("tap:wallet_top_up", "wait:Bank transfer", "tap:Bank transfer", "wait:Internet banking", "tap:Internet banking",
            "wait:Enter the account number and the amount").forEach(host::step)
        host.waitUntil("the account to pay to") { (host.find("tvAccountNumber") as TextView).text.startsWith("8808 ") }
        while (host.current !is MainActivityV2) host.step("back")
        // the wallet's info gives its id to copy
        listOf("tap:wallet_info", "wait:W${account.userId}", "tap:ivCopy").forEach(host::step)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("W${account.userId}", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun `adding another card asks for the rider's CPF first, which the server checks, then opens the bank's page`() {
        StandIn.server.backend.bindCard(phone, "4111111111111111")
        val host = AppHost(app)
        host.startAsNewRider(phone)
        cardsLoaded(host)
        listOf("tap:navigation_menu", "wait:Promo code", "tap:non_cash", "wait:•••• 1111", "tap:add_card_title",
            "wait:bAddCpf", "tap:bAddCpf", "wait:Ann, confirm your CPF", "wait:Enter your CPF and your date of birth to confirm who you are.",
            "type:etCpf=123.456.789-00", "type:etDate=01.02.1990", "tap:bConfirm",
            "wait:Check the CPF", "type:etCpf=529.982.247-25", "tap:bConfirm").forEach(host::step)
        // the CPF kept, the card is bound on the bank's page, which opens in the app
        host.waitUntil("the bank's page") {
            shadowOf(host.current.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.contains("bank/bind?phone=$phone&account=1")
        }
        assertEquals("529.982.247-25", StandIn.server.backend.accounts.getValue(phone).profile["cpf"])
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
