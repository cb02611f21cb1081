/*
 * A static setter that stores a CpfConfirmTracker directly in a CPFActivity field.
 */
package com.priravik.priravik.feature.cpf;

import app.analytics.CpfConfirmTracker;

public final class CPFActivityMembers {
  public static void injectCpfConfirmTracker(CPFActivity cpfActivity,
      CpfConfirmTracker cpfConfirmTracker) {
    cpfActivity.cpfConfirmTracker = cpfConfirmTracker;
  }
}
