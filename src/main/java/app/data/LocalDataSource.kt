/*
 * Keeps a list of observers, each made of a navigator, a menu section and a coroutine context.
 * notifyDataTypeChanged starts one coroutine per observer of the section, on that observer's
 * context, to run NotifyObserversCoroutine for it. Subclasses supply the storage operations
 * declared abstract here.
 */
package app.data

import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext

/**
 * Base of the local store: the database, and the observers told when a section's data (trips,
 * favourites, push messages) changes.
 */
abstract class LocalDataSource(val db: AppDatabase) : LocalDataStore {

    private class Observer(val navigator: MenuNavigator, val section: MenuSection, val context: CoroutineContext)

    /**
     * A copy-on-write list lets notifications iterate while observers are added or cleared from
     * other threads.
     */
    private val observers = CopyOnWriteArrayList<Observer>()

    fun getDatabase(): AppDatabase = db

    /** Tells every observer of this section, each on the context it was added with. */
    fun notifyDataTypeChanged(section: MenuSection) {
        // The filter takes a snapshot, and a navigator added twice for one section is notified
        // twice. Because these coroutines run in GlobalScope, they are not cancelled with the
        // caller.
        observers.filter { it.section == section }.forEach {
            GlobalScope.launch(it.context + PrintingExceptionHandler(kotlinx.coroutines.CoroutineExceptionHandler)) {
                NotifyObserversCoroutine(it.navigator, section)()
            }
        }
    }

    override fun addDataObserver(navigator: MenuNavigator, section: MenuSection, context: CoroutineContext) {
        observers.add(Observer(navigator, section, context))
    }

    override fun clearDataObservers(navigator: MenuNavigator) {
        // Removes every entry of the navigator, whatever its section.
        observers.removeAll { it.navigator == navigator }
    }

    abstract suspend fun saveTariffs(items: List<TariffCategory>?): Boolean
    abstract suspend fun saveTrips(items: List<Status>): Boolean
    abstract suspend fun saveTripDetails(item: TrackOrder?): Boolean
    abstract suspend fun getFavorite(id: Long?): Template?
    abstract suspend fun removeJointTrip(item: ShortJointTrip?): Boolean
    abstract suspend fun removeNotificationById(id: String?): Boolean
}
