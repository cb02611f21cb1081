/*
 * Holds static setters that put injected values into an AppIconActivity's fields, one field per
 * method.
 */
package com.priravik.priravik.utils.applinks;

import app.analytics.AppIconTracker;

import com.priravik.priravik.feature.preferences.AppIconManager;

public final class AppIconActivityMembersInjector {
  public static void injectAppIconPreferences(AppIconActivity instance,
      AppIconManager appIconPreferences) {
    // The value is assigned without a null check, and a later call overwrites the earlier one.
    instance.appIconManager = appIconPreferences;
  }

  public static void injectAppIconDependency(AppIconActivity instance,
      AppIconTracker appIconDependency) {
    instance.appIconTracker = appIconDependency;
  }
}
