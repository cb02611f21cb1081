package com.priravik.priravik.feature.login;

/**
 * HiltLoginActivity.injectActivity() casts its generated component to this type, so that component
 * must implement it.
 */
public interface LoginActivityComponent {
  public void injectLoginActivity(final LoginActivity activity);
}
