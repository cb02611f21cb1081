/*
 * Declares the single injection entry point for a ConfirmDriverActivity.
 */
package com.priravik.priravik.feature.confirm_driver;

public interface ConfirmDriverComponent {
  void inject(ConfirmDriverActivity activity);
}
