/*
 * Stores the supplied PushTracker in the activity's pushTracker field.
 */
package com.priravik.priravik.feature.notifications;

import app.analytics.PushTracker;

public final class NotificationsActivityInjector {
  public static void injectDependency(NotificationsActivity instance, PushTracker pushTracker) {
    instance.pushTracker = pushTracker;
  }
}
