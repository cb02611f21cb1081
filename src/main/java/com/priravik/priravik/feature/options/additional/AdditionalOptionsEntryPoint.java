/*
 * Declares the single injection method that the activity's component must implement.
 */
package com.priravik.priravik.feature.options.additional;

public interface AdditionalOptionsEntryPoint {
  void injectActivity(AdditionalOptionsActivity activity);
}
