/*
 * Static setters, one per dependency, each assigning one field of a BaseActivity2 directly.
 * Nothing is validated, so a null argument leaves that field null. No setter reads another field,
 * so the calls can run in any order, and a repeated call replaces the earlier value. The fields
 * must be visible from this package for these assignments to compile.
 */
package com.priravik.priravik.feature.core;

import com.priravik.tools.remoteconfig.RemoteConfigManager;

import app.analytics.MainScreenTracker;
import app.analytics.NotificationAnalytics;

import app.captcha.CaptchaManager;

import app.interactor.PaymentRepository;
import app.interactor.PushMessageRepository;

import notification.OfferNotifier;

public final class BaseActivityMembersInjector {
  public static void injectBaseActivityAnalytics(BaseActivity2 baseActivity2,
      MainScreenTracker baseActivityAnalytics) {
    baseActivity2.baseActivityAnalytics = baseActivityAnalytics;
  }

  public static void injectCaptchaManager(BaseActivity2 baseActivity2,
      CaptchaManager captchaManager) {
    baseActivity2.captchaManager = captchaManager;
  }

  public static void injectPaymentsInteractor(BaseActivity2 baseActivity2,
      PaymentRepository paymentsInteractor) {
    baseActivity2.paymentsInteractor = paymentsInteractor;
  }

  public static void injectPushMessagesInteractor(BaseActivity2 baseActivity2,
      PushMessageRepository pushMessagesInteractor) {
    baseActivity2.pushMessagesInteractor = pushMessagesInteractor;
  }

  public static void injectRemoteConfigManager(BaseActivity2 baseActivity2,
      RemoteConfigManager remoteConfigManager) {
    baseActivity2.remoteConfigManager = remoteConfigManager;
  }

  /**
   * Stores an OfferNotifier in the field named soundManager.
   */
  public static void injectSoundManager(BaseActivity2 baseActivity2, OfferNotifier soundManager) {
    baseActivity2.soundManager = soundManager;
  }

  /**
   * The NotificationAnalytics instance is stored under the name universalDialogAnalytics.
   */
  public static void injectUniversalDialogAnalytics(BaseActivity2 baseActivity2,
      NotificationAnalytics universalDialogAnalytics) {
    baseActivity2.universalDialogAnalytics = universalDialogAnalytics;
  }
}
