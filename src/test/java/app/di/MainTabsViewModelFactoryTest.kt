/*
 * Creates a HostActivity whose component comes through ActivityComponentManager and asks Hilt's
 * default activity factory for the main screen's three tab view models. It then checks that the
 * trips tab for a logged-out user settles to an empty list with its first loading flag false. The
 * menu and favourites view models are only obtained, so the test shows that the factory can build
 * them without throwing.
 */
package app.di

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.favorites.FavoritesViewModel
import com.priravik.priravik.feature.main.menu.MenuViewModel
import com.priravik.priravik.feature.main.trips.TripsViewModel
import com.priravik.priravik.feature.waitUntil
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The main screen's tabs get their view models from the container through the Hilt factory. */
@RunWith(RobolectricTestRunner::class)
class MainTabsViewModelFactoryTest {

    /**
     * GeneratedComponentManager lets Hilt's runtime ask this activity for its component. Because
     * of the lazy delegate, the manager is created on the first request, not while the activity is
     * constructed.
     */
    class HostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
        private val componentManager by lazy { ActivityComponentManager(this) }
        override fun generatedComponent(): Any = componentManager.generatedComponent()
    }

    @Test
    fun `the tabs' view models come from the container`() {
        // StandIn is built over the application before the activity is, and the result is not
        // kept.
        StandIn(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The factory falls back to the activity's own defaultViewModelProviderFactory.
        val provider = ViewModelProvider(activity, DefaultViewModelFactories.getActivityFactory(activity, activity.defaultViewModelProviderFactory))

        provider[MenuViewModel::class.java]
        provider[FavoritesViewModel::class.java]
        // A guest's trips tab: logged out, and an empty list once the view model has settled.
        val trips = provider[TripsViewModel::class.java]
        // Both LiveData values are set after the view model is created, so reading them right away
        // could see null.
        waitUntil("the guest's trips") { trips.tripsLiveData.value != null && trips.loadingFlagsLiveData.value != null }
        // The first element of the pair is the trip list, which is empty for a guest.
        assertEquals(emptyList<Any>(), trips.tripsLiveData.value!!.first)
        assertEquals(false, trips.loadingFlagsLiveData.value?.first)
    }
}
