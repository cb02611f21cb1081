/*
 * Returns the fully qualified view model class name, which the key provider uses.
 */
package com.priravik.priravik.feature.options.additional;

public final class AdditionalOptionsViewModelClassName {
  public static String getClassName() {
    return "com.priravik.priravik.feature.options.additional.AdditionalOptionsViewModel";
  }
}
