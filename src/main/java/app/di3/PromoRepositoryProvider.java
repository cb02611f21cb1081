/*
 * Supplies the ArrearsContract from AnalyticsModule.instance.providePaymentAnalytics, which takes
 * the tracker plus the PaymentRepository; a null result throws NullPointerException.
 */
package app.di3;

import analytics.AnalyticsTracker;
import app.analytics.ArrearsContract;
import app.interactor.PaymentRepository;

public final class PromoRepositoryProvider implements qe.a_2 {
  public static ArrearsContract provide(AnalyticsTracker tracker, PaymentRepository paymentRepository) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AnalyticsModule.instance.providePaymentAnalytics(tracker, paymentRepository));
  }
}
