package com.priravik.priravik.data

import androidx.room.withTransaction
import app.storage.FavoriteWrapper
import app.storage.TariffWrapper
import app.storage.TripDetailsWrapper
import app.storage.TripWrapper
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class NewLocalDataSourceImpl : LocalDataSource(), CoroutineScope {
    private val printingExceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }

    /**
     * Coroutines started in this scope run on Default, and uncaught failures are only printed.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Default + printingExceptionHandler

    override suspend fun
            saveTariffs(items: List<TariffCategory>?): Boolean = withContext(Dispatchers.IO) {
        try {
            // A null list returns false, and any thrown error also yields false instead of
            // propagating.
            items?.run {
                getDatabase().run {
                    cityItemDao().insertAll(TariffWrapper.wrap(items))
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun
            saveTrips(items: List<Status>): Boolean = withContext(Dispatchers.IO) {
        try {
            getDatabase().run {
                // An empty list skips the database and still counts as success.
                if (items.isNotEmpty()) {
                    withTransaction {
                        // Listeners are notified only when the insert reports at least one row id,
                        // and the call runs inside the transaction.
                        if (tripDao().insertTrips(TripWrapper.wrap(items)).isNotEmpty()) {
                            notifyDataTypeChanged(MenuSection.Trips)
                        }
                    }
                }
            }
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun
            saveTripDetails(item: TrackOrder?): Boolean = withContext(Dispatchers.IO) {
        try {
            item?.run {
                getDatabase().run {
                    tripDao().insertDetails(TripDetailsWrapper.wrap(item))
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }


    override suspend fun getFavorite(id: Long?): Template? = withContext(Dispatchers.IO) {
        try {
            FavoriteWrapper.unwrapTemplate(
                id?.run {
                    // Favorites are looked up by the id's string form; a null id reaches
                    // unwrapTemplate as null without touching the database.
                    getDatabase().favoriteDao().getById(this.toString())
                }
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun
            removeJointTrip(item: ShortJointTrip?): Boolean = withContext(Dispatchers.IO) {
        try {
            item?.run {
                // Deleting a trip that is not stored still returns true; only the change notice is
                // skipped.
                if (getDatabase().tripDao().deleteTripById(id.toString()) > 0) {
                    notifyDataTypeChanged(MenuSection.Trips)
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun removeNotificationById(id: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            id?.run {
                getDatabase().notificationDao().deleteById(id)
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }


}
