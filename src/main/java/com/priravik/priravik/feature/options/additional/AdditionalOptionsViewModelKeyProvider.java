/*
 * Returns the additional options view model class name as a key. Throws NullPointerException if it
 * is null.
 */
package com.priravik.priravik.feature.options.additional;

import dagger.internal.Preconditions;

import qe.a_2;

public final class AdditionalOptionsViewModelKeyProvider implements a_2 {
  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(
        AdditionalOptionsViewModelClassName.getClassName());
  }
}
