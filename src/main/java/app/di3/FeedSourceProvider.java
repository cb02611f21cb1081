/*
 * Supplies the DebtDetailsFetcher built by DebtModule.INSTANCE.debtDetailsFetcher from the ticket
 * footer data, throwing NullPointerException on null.
 */
package app.di3;

import data.TicketFooterData;
import debt.DebtDetailsFetcher;

public final class FeedSourceProvider implements qe.a_2 {
  public static DebtDetailsFetcher provide(TicketFooterData ticketFooterData) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(DebtModule.INSTANCE.debtDetailsFetcher(ticketFooterData));
  }
}
