/*
 * Implemented by the component that HiltLoginDialogFragment casts to when injecting
 * LoginPhoneFragment.
 */
package com.priravik.priravik.feature.login;

public interface LoginDialogFragmentInjector {
  public void injectDialogFragment(final LoginPhoneFragment fragment);
}
