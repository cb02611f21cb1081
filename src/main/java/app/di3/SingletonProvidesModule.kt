/*
 * Creates app-wide objects: a first-location receiver, a cell helper, an analytics initializer and
 * one wear manager that fans out to a set of managers. The analytics initializer reads a JSON
 * setting from remote config and parses it with Gson. It adds device and build details and returns
 * null when the setting cannot be read or converted.
 */
package app.di3

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.priravik.analytics.data.models.AnalyticsTransferConfig
import com.priravik.analytics.data.models.PhoneInfo
import com.priravik.analytics.data.models.PriravikAnalyticsConfig
import com.priravik.analytics.data.models.dto.AnalyticsTransferConfigDto
import com.priravik.feature.wear.models.WearTrip
import com.priravik.tools.MobileCellHelper
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.analytics.AnalyticsInitializer
import network.ApiCall
import debug.DebugManagerWrapper
import config.AppComponent
import device.DeviceIdProvider
import location.FirstLocationReceiver
import app.location.FirstLocationReceiverImpl
import location.LocationCenter
import wear.sync.WearMessageReceiver
import wear.sync.WearTripManager
import java.util.concurrent.TimeUnit

object SingletonProvidesModule {

    fun createFirstLocationReceiver(locationCenter: LocationCenter): FirstLocationReceiver {
        // TimeUnit.MINUTES.toMillis(3) evaluates to 180000, which is passed to the receiver as a
        // millisecond value.
        return FirstLocationReceiverImpl(locationCenter, TimeUnit.MINUTES.toMillis(3))
    }

    fun createMobileCellHelper(context: Context): MobileCellHelper {
        return MobileCellHelper(context);
    }

    fun providePriravikAnalyticsInitializer(
        context: Context,
        debugManagerWrapper: DebugManagerWrapper,
        remoteConfigManager: RemoteConfigManager
    ): AnalyticsInitializer {
        return PriravikAnalyticsInitializer(context, debugManagerWrapper, remoteConfigManager)
    }

    fun provideWearManager(
        managers: Set<@JvmSuppressWildcards WearTripManager>
    ): WearTripManager {
        // Returns a single WearTripManager that stands for the whole injected set. With an empty
        // set, every call on it does nothing.
        return CompositeWearManager(managers)
    }

    /**
     * Each method forwards the call to every manager in the set's iteration order. Suspend calls
     * run one after another, each awaited before the next starts. An exception from one manager
     * stops the managers that follow it.
     */
    class CompositeWearManager(
        private val managers: Set<WearTripManager>
    ) : WearTripManager {

        override fun sendTrips(trips: List<WearTrip>) {
            managers.forEach {
                it.sendTrips(trips)
            }
        }

        override suspend fun addMessageListener(messageReceiver: WearMessageReceiver) {
            managers.forEach {
                it.addMessageListener(messageReceiver)
            }
        }

        override suspend fun removeMessageListener(messageReceiver: WearMessageReceiver) {
            managers.forEach {
                it.removeMessageListener(messageReceiver)
            }
        }

        override suspend fun requestPermissions() {
            managers.forEach {
                it.requestPermissions()
            }
        }
    }

    /**
     * Assembles the analytics configuration on demand. It reads remote config on every call and
     * caches nothing between calls.
     */
    class PriravikAnalyticsInitializer(
        private val context: Context,
        private val debugManagerWrapper: DebugManagerWrapper,
        private val remoteConfigManager: RemoteConfigManager
    ) : AnalyticsInitializer {
        override suspend fun getPriravikAnalyticsConfig(): PriravikAnalyticsConfig? {
            // Without a valid transfer config from remote config, analytics stays off
            val analyticsTransferConfig = try {
                val str = remoteConfigManager.getString("analyticsTransferSettings")
                // The type token gives Gson the target class for the parsed DTO.
                val dto = Gson().fromJson<AnalyticsTransferConfigDto>(str, AnalyticsTransferConfigTypeToken().type)
                AnalyticsTransferConfig.fromDto(dto)
            } catch (e: Throwable) {
                // Catching Throwable means a failure while fetching, parsing or converting is
                // reported only as a null result.
                null
            } ?: return null

            // A DeviceIdProvider is built here for the device id and built again below for the
            // installation id.
            val deviceId = DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId
            // The app id and version come from the AppComponent singleton, so it must be set up
            // before this method runs.
            val appId = AppComponent.instance().appId()
            val version = AppComponent.instance().version()
            val phoneInfo = PhoneInfo(
                version,
                appId,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).firebaseInstallationId ?: ""
            )
            // Combines a fixed client label, the device id, the phone info and the parsed transfer
            // settings into the final config.
            return PriravikAnalyticsConfig(
                "mz_android",
                deviceId,
                phoneInfo,
                analyticsTransferConfig
            )
        }

        /**
         * Has no body and exists only to supply a type for the Gson call above.
         */
        class AnalyticsTransferConfigTypeToken : ApiCall<AnalyticsTransferConfigDto>()
    }

}
