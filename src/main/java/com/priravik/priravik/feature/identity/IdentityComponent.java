package com.priravik.priravik.feature.identity;

/**
 * Component that fills IdentityActivity's injected fields; IdentityBaseActivity casts its
 * component to this type.
 */
public interface IdentityComponent {
  void inject(IdentityActivity activity);
}
