/*
 * Static setters that write dependencies straight into FavoritesFragment's fields, so those fields
 * must stay visible to this package.
 */
package com.priravik.priravik.feature.main.favorites;

import favorites.ShortcutCreator;

import app.analytics.AddTemplateTracker;

/** Field injection for {@link FavoritesFragment}. */
public final class FavoritesFragmentInjectors {
  /**
   * Assigns by reference and overwrites any earlier value; null is passed through unchecked.
   */
  public static void setFavoritesPayments(final FavoritesFragment instance,
      final AddTemplateTracker favoritesAnalytics) {
    instance.favoritesAnalytics = favoritesAnalytics;
  }

  public static void setFavoritesProfile(final FavoritesFragment instance,
      final ShortcutCreator shortcutCreator) {
    instance.shortcutCreator = shortcutCreator;
  }
}
