package com.priravik.priravik

import androidx.navigation.fragment.NavHostFragment
import com.priravik.base.R
import com.priravik.priravik.api.StandIn
import com.priravik.priravik.feature.main.MainActivityV2
import com.priravik.priravik.feature.main.favorites.FavoritesFragment
import com.priravik.priravik.feature.main.menu.MenuFragment
import com.priravik.priravik.feature.main.trips.TripsFragment
import com.priravik.priravik.feature.order_service.OrderServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start as a new rider tries it (the start command's host, the stand-in server): the splash, the
 * permission pages skipped, the login with the code the stand-in sent, the required name, then the main
 * screen, whose four tabs open.
 */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private val phone = "7903" + (1_000_000..9_999_999).random()

    @Test
    fun `a new rider starts the app, logs in with the sent code, names himself and opens the main screen's four tabs`() {
        val host = AppHost(app)
        host.startAsNewRider(phone)
        assertEquals("Ann", StandIn.server.backend.accounts.getValue(phone).name)

        val tabs = (host.current as MainActivityV2).supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        listOf(
            "navigation_trips" to TripsFragment::class.java,
            "navigation_favorites" to FavoritesFragment::class.java,
            "navigation_menu" to MenuFragment::class.java,
            "navigation_order_new" to OrderServiceFragment::class.java
        ).forEach { (tab, screen) ->
            host.step("tap:$tab")
            host.waitUntil(screen.simpleName) { screen.isInstance(tabs.childFragmentManager.primaryNavigationFragment) }
        }
    }
}
