package com.priravik.priravik.feature.edittrip;

/**
 * Component that fills EditTripActivity's injected fields (analytics, favoriteAnalytics and the
 * base's); EditTripBaseActivity casts its component to this type.
 */
public interface EditTripComponent {
  void inject(EditTripActivity activity);
}
