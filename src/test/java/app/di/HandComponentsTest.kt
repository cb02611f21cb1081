package app.di

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The hilt-android runtime finds the hand-written components through the Application and its container. */
@RunWith(RobolectricTestRunner::class)
class HandComponentsTest {

    class PlainViewModel : ViewModel()

    /** An activity wired as the Hilt-style bases are: its component comes from ActivityComponentManager. */
    class HostActivity : FragmentActivity(), GeneratedComponentManager<Any> {
        private val componentManager by lazy { ActivityComponentManager(this) }
        override fun generatedComponent(): Any = componentManager.generatedComponent()
    }

    @Test
    fun `activity and fragment components come from the application's container`() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val activity = controller.get()

        val activityComponent = activity.generatedComponent() as ActivityComponentImpl
        assertSame(app.graph, activityComponent.graph)
        assertSame(activity, activityComponent.activity)

        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val fragmentComponent = FragmentComponentManager(fragment).generatedComponent() as FragmentComponentImpl
        assertSame(app.graph, fragmentComponent.graph)
        assertSame(fragment, fragmentComponent.fragment)

        // A ViewModel the container does not make goes to the screen's own factory.
        val factory = DefaultViewModelFactories.getActivityFactory(activity, activity.defaultViewModelProviderFactory)
        val viewModel = ViewModelProvider(activity, factory)[PlainViewModel::class.java]
        assertTrue(viewModel is PlainViewModel)

        // A recreated activity gets a new activity component over the same retained one.
        val recreated = controller.recreate().get()
        val second = recreated.generatedComponent() as ActivityComponentImpl
        assertNotSame(activityComponent, second)
        assertSame(app.graph, second.graph)
    }
}
