/*
 * The static value() returns CoroutineLauncher.provideValue() passed through Preconditions.c; the
 * class implements a_2.
 */
package com.priravik.priravik.feature.cpf;

import dagger.internal.Preconditions;

import qe.a_2;

public final class CpfValueProvider implements a_2 {
  public static String value() {
    return Preconditions.c(CoroutineLauncher.provideValue());
  }
}
