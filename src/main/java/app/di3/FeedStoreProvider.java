/*
 * Supplies the DebtInfoFetcher from DebtModule.INSTANCE.debtInfoFetcher given the ticket footer
 * data; null throws NullPointerException.
 */
package app.di3;

import data.TicketFooterData;
import debt.DebtInfoFetcher;

public final class FeedStoreProvider implements qe.a_2 {
  public static DebtInfoFetcher provide(TicketFooterData ticketFooterData) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(DebtModule.INSTANCE.debtInfoFetcher(ticketFooterData));
  }
}
