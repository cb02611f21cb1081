/*
 * Returns the notifications view model class name as a key, throwing NullPointerException if the
 * name is null.
 */
package com.priravik.priravik.feature.notifications;

import dagger.internal.Preconditions;

import qe.a_2;

public final class NotificationsViewModelKeyProvider implements a_2 {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(
        NotificationsViewModelClassName.getClassName());
  }
}
