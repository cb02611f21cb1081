/*
 * Sets the order panel fragment's two injected fields, each through its own static method. The
 * methods are independent, so the caller can run them in either order.
 */
package com.priravik.priravik.feature.order;

import analytics.OrderListener;
import analytics.PaymentsInteractor;

public final class OrderPanelFragmentInjector {
  public static void injectFirstDependency(OrderPanelFragment instance,
      OrderListener orderListener) {
    instance.orderListener = orderListener;
  }

  /**
   * Writes only paymentsInteractor and leaves orderListener untouched.
   */
  public static void injectSecondDependency(OrderPanelFragment instance,
      PaymentsInteractor paymentsInteractor) {
    instance.paymentsInteractor = paymentsInteractor;
  }
}
