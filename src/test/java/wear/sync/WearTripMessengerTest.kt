/*
 * Checks that WearTripMessengerImpl hands actions to registered receivers and turns JSON bytes
 * into typed actions. Only the requestTrips made while the receiver is registered reaches it.
 * sendTrips gives it nothing, and the second requestTrips comes after unregistering.
 */
package wear.sync

import com.priravik.feature.wear.models.WearAction
import com.priravik.feature.wear.models.WearActionType
import com.priravik.feature.wear.models.WearTrip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WearTripMessengerTest {
    @Test
    fun receiversGetTheTripRequestAndTheWatchActionsWhileRegistered() = runBlocking {
        val messenger = WearTripMessengerImpl(RuntimeEnvironment.getApplication())
        val actions = mutableListOf<WearAction<WearTrip>>()
        val receiver = object : WearMessageReceiver {
            override fun onAction(action: WearAction<WearTrip>) {
                actions.add(action)
            }
        }
        messenger.registerReceiver(receiver)
        messenger.sendTrips(emptyList())
        messenger.requestTrips()
        messenger.unregisterReceiver(receiver)
        messenger.requestTrips()
        // The expected type is a new instance, so WearActionType values must compare equal by
        // content for this to pass.
        assertEquals(listOf(WearActionType.RequestTrips()), actions.map { it.type })

        // The type name chooses the action kind and data is read as a WearTrip, so the id 12 comes
        // back as a Long.
        val cancel = messenger.parseAction("""{"type":"CancelTrip","data":{"id":12}}""".toByteArray())
        assertEquals(WearActionType.CancelTrip(), cancel?.type)
        assertEquals(12L, cancel?.data?.id)
        // An unknown type name gives null instead of throwing.
        assertNull(messenger.parseAction("""{"type":"Unknown"}""".toByteArray()))
    }
}
