/*
 * Builds the joint trip screen's presenter from a context, a picture cache and seven interactors,
 * and returns it typed as JointTripView so callers see only the view interface.
 */
package app.di3

import android.content.Context
import app.account.storage.PictureCache
import app.interactor.ProfileSource
import app.interactor.ScreenNavigator
import app.interactor.TicketsInteractor
import app.interactor.TripCallService
import app.interactor.TripInteractor
import app.interactor.TripsInteractor
import app.interactor.TypeRepository
import com.priravik.priravik.feature.joint_trip.JointTripInfoPresenterImpl
import com.priravik.priravik.feature.joint_trip.JointTripView

object JointTripFactory {
    fun createJointTrip(
        context: Context, pictureCache: PictureCache,
        onboardingInteractor: TypeRepository,
        tripsInteractor: TripsInteractor, jointTripInteractor: TripInteractor,
        profileInteractor: ProfileSource, navigateInteractor: ScreenNavigator,
        tripContactsInteractor: TripCallService,
        ticketsInteractor: TicketsInteractor
    ): JointTripView {
        // A new presenter is built on each call and nothing is cached here, so the caller owns its
        // lifetime.
        return JointTripInfoPresenterImpl(
            context,
            pictureCache,
            onboardingInteractor,
            tripsInteractor,
            jointTripInteractor,
            profileInteractor,
            navigateInteractor,
            tripContactsInteractor,
            ticketsInteractor
        )
    }
}
