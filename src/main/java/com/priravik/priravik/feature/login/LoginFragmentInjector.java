/*
 * Implemented by the component that HiltLoginFragment casts to when injecting LoginCodeFragment.
 */
package com.priravik.priravik.feature.login;

public interface LoginFragmentInjector {
  public void injectFragment(final LoginCodeFragment fragment);
}
