package com.priravik.priravik.feature.options.additional;

import id.b_2;

import qe.a_2;

public final class AdditionalOptionsViewModelKeyProvider implements a_2 {
  public static String getKey() {
    // Derives the key from AdditionalOptionsViewModelClassName through b_2.c.
    return b_2.c(
        AdditionalOptionsViewModelClassName.getClassName());
  }
}
