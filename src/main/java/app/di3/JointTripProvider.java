/*
 * Creates the JointTripView by forwarding all nine dependencies to
 * JointTripFactory.INSTANCE.createJointTrip and failing with NullPointerException if the factory
 * returns null.
 */
package app.di3;

import android.content.Context;

import com.priravik.priravik.feature.joint_trip.JointTripView;

import app.interactor.ProfileSource;
import app.interactor.ScreenNavigator;
import interactor.TicketsInteractor;
import app.interactor.TripCallService;
import app.interactor.TripInteractor;
import interactor.TripsInteractor;
import app.interactor.TypeRepository;
import app.account.storage.PictureCache;

public final class JointTripProvider implements qe.a_2 {
  /**
   * Arguments go to createJointTrip unchanged and in declaration order, so adding or reordering a
   * parameter means editing that call to match; TripsInteractor and TripInteractor are distinct
   * types in separate positions.
   */
  public static JointTripView provide(
      Context context,
      PictureCache pictureCache,
      TypeRepository typeRepository,
      TripsInteractor tripsInteractor,
      TripInteractor tripInteractor,
      ProfileSource profileSource,
      ScreenNavigator screenNavigator,
      TripCallService tripCallService,
      TicketsInteractor ticketsInteractor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(JointTripFactory.INSTANCE.createJointTrip(context, pictureCache, typeRepository, tripsInteractor, tripInteractor, profileSource, screenNavigator, tripCallService, ticketsInteractor));
  }
}
