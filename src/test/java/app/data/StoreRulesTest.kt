package app.data

import app.interactor.FavoritesInteractorImpl
import app.interactor.NotificationsInteractorImpl
import app.interactor.OnboardingInteractorImpl
import app.interactor.PaymentMethodsListener
import app.interactor.PaymentsInteractorImpl
import app.interactor.PushMessageInteractor
import app.interactor.PushMessagesInteractorImpl
import app.interactor.TariffsInteractorImpl
import app.account.storage.AccountStorage
import cache.MemoryCache
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.data.NewLocalDataSourceImpl
import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.Template
import debug.DebugManagerWrapper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local stores the jobs rest on: favourites, push messages, notifications, payment methods. */
@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own database, which
     * close shuts after the test.
     */
    private val db = AppDatabase.create(context, null)
    private val local = NewLocalDataSourceImpl(db)

    @After
    fun close() = db.close()

    /**
     * AuthDataRepositoryImpl gets the test's own server, so its calls reach the same overrides or
     * fail through noServer.
     */
    private fun authData(server: PriravikApi) = AuthDataRepositoryImpl(server, AccountStorage(context, DebugManagerWrapper()), db.helloDao())

    /**
     * Only uuid, messageId and text are set; a null or empty text exercises the rule that drops a
     * message.
     */
    private fun message(uuid: String, messageId: String, text: String?) =
        PushMessage().apply { this.uuid = uuid; this.messageId = messageId; this.text = text }

    @Test
    fun favouritesFromTheServerReplaceTheStoredOnesAndOutliveARestart() = runBlocking {
        // A var, so the test can change the server's answer between loads; calls counts every
        // getFavorites request.
        var serverFavorites = listOf(Template().apply { id = 1; name = "Home" }, Template().apply { id = 2; name = "Work" })
        var calls = 0
        val server = object : PriravikApi by noServer {
            override suspend fun getFavorites(favoriteId: Int?): List<Template> = serverFavorites.also { calls++ }
        }
        // Each call builds a new interactor with a new MemoryCache, so anything read after the
        // first load comes from the database, as after a restart.
        fun favorites() = FavoritesInteractorImpl(server, TariffsInteractorImpl(context, ItemStoreImpl(local), authData(server), server),
            FavoritesRepositoryImpl(local, MemoryCache()))

        assertEquals(listOf("Home", "Work"), favorites().getTemplates(true).map { it.name })
        serverFavorites = listOf(Template().apply { id = 3; name = "Gym" })
        val interactor = favorites()
        // A forced load over a stored Home and Work yields only Gym: the server list replaces the
        // stored one rather than merging with it.
        assertEquals(listOf("Gym"), interactor.getTemplates(true).map { it.name })
        // Template 1 was only in the first list and is no longer found after the replacement.
        assertNull(interactor.getFavoriteTemplate(1))
        // without force only the store is read
        assertEquals(listOf("Gym"), favorites().getTemplates(false).map { it.name })
        // Two requests for the two forced loads; the unforced read made none.
        assertEquals(2, calls)
    }

    @Test
    fun pushMessagesWithoutTextAreDroppedAndEachDeleteReportsWhetherItRemovedOne() = runBlocking {
        val pushes = PushMessagesInteractorImpl(noServer, PushMessagesRepositoryImpl(local))
        // Three messages are saved out of uuid order, and m3 has empty text.
        pushes.saveMessages(listOf(message("u2", "m2", "later"), message("u1", "m1", "first"), message("u3", "m3", "")))
        // The empty-text message is dropped, and the rest come back as u1 then u2, not in save
        // order.
        assertEquals(listOf("u1", "u2"), pushes.getPushMessages().map { it.uuid })
        assertTrue(pushes.deleteMessageByUuid("u1"))
        // The second delete of u1 finds nothing and reports false.
        assertFalse(pushes.deleteMessageByUuid("u1"))
        // u2 is removed by its messageId m2, which leaves the list empty.
        assertTrue(pushes.deleteMessageById("m2"))
        assertTrue(pushes.getPushMessages().isEmpty())
    }

    @Test
    fun aNotificationIsInsertedOnceUnlessSavedOverAndListenersHearEachSave() = runBlocking {
        val notifications = NotificationsInteractorImpl(MemoryCache(), NotificationsRepositoryImpl(local))
        val heard = mutableListOf<String?>()
        notifications.addPushListener(object : PushMessageInteractor.NotificationsListener {
            override fun onPushMessage(pushMessage: PushMessage?) {
                heard.add(pushMessage?.text)
            }
        })
        notifications.savePushMessage(message("n1", "m1", "first"), false)
        // Saving n1 again without the overwrite flag leaves the stored "first".
        notifications.savePushMessage(message("n1", "m1", "again"), false)
        assertEquals("first", notifications.getPushMessage("n1")?.text)
        notifications.savePushMessage(message("n1", "m1", "changed"), true)
        assertEquals("changed", notifications.getPushMessage("n1")?.text)
        // "again" is missing from what was heard: only the first insert and the overwriting save
        // reached the listener.
        assertEquals(listOf("first", "changed"), heard)
        notifications.deletePushMessage("n1")
        assertTrue(notifications.getPushMessages().isEmpty())
    }

    @Test
    fun paymentMethodsFromTheServerAreCachedAndLookupsFallBackToCash() = runBlocking {
        val methods = listOf(PaymentMethod(id = 0, type = "Cash"), PaymentMethod(id = 2, type = "Card", isDefault = true))
        val server = object : PriravikApi by noServer {
            override suspend fun getPaymentMethods(tripId: Long?, selectedTariffs: List<Int>) = methods
        }
        // The same MemoryCache is passed to the interactor and the repository, so both see what
        // the other stores.
        val cache = MemoryCache()
        val payments = PaymentsInteractorImpl(context, server, cache, authData(server), PaymentsRepositoryImpl(local, cache))
        var heard: List<PaymentMethod>? = null
        payments.registerListener(object : PaymentMethodsListener {
            override fun onPaymentMethods(paymentMethods: List<PaymentMethod>?) {
                heard = paymentMethods
            }
        })
        // The cache is empty before the first fetch.
        assertTrue(payments.getCachedPaymentMethods().isEmpty())
        payments.getPaymentMethods()
        assertEquals(methods, heard)
        assertEquals(listOf(0, 2), payments.getCachedPaymentMethods().map { it.id })
        // The method marked isDefault, id 2, is the one selected.
        assertEquals(2, payments.getSelectedPaymentMethod()?.id)
        assertEquals("Card", payments.getPaymentMethodById(2)?.type)
        // Unknown id 7 yields the method whose type is Cash.
        assertEquals("Cash", payments.getPaymentMethodById(7)?.type)
    }

    @Test
    fun anOnboardingIsShownOnce() = runBlocking {
        val onboardings = OnboardingInteractorImpl(local)
        assertTrue(onboardings.isSupportedType("WALLET_CONNECTED"))
        assertEquals("WALLET_CONNECTED", onboardings.markStep("WALLET_CONNECTED")?.code)
        assertNull(onboardings.markStep("WALLET_CONNECTED"))
        assertTrue(OnboardingInteractorImpl(local).wasShown("WALLET_CONNECTED"))
        onboardings.clearType("WALLET_CONNECTED")
        assertTrue(onboardings.isFeatureEnabled("WALLET_CONNECTED"))
    }
}
