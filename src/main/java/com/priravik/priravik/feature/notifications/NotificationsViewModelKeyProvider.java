package com.priravik.priravik.feature.notifications;

import id.b_2;

import qe.a_2;

public final class NotificationsViewModelKeyProvider implements a_2 {
  /**
   * Derives the key from NotificationsViewModelClassName through b_2.c.
   */
  public static String getKey() {
    return b_2.c(
        NotificationsViewModelClassName.getClassName());
  }
}
