/*
 * Declares the injection entry point that BaseHiltFragment.inject() calls with itself.
 */
package com.priravik.priravik.feature.core;

public interface FragmentComponent {
  void inject(BaseViewFragment baseViewFragment);
}
