/*
 * A static setter that assigns an IdentityConfirmContract to a ConfirmIdentityActivity field named
 * analytics.
 */
package com.priravik.priravik.feature.cpf;

import app.analytics.IdentityConfirmContract;

public final class ConfirmIdentityActivityMembers {
  public static void injectAnalytics(ConfirmIdentityActivity confirmIdentityActivity,
      IdentityConfirmContract analytics) {
    confirmIdentityActivity.analytics = analytics;
  }
}
