/*
 * Static setters that fill five fields of a CoreRepository by direct assignment, one per method.
 * Nothing is checked, so a null is stored as given. No setter reads another field, so their order
 * does not matter.
 */
package com.priravik.priravik.feature.core;

import com.priravik.priravik.api.WebSocketService;

import utils.NotificationCenter;

import app.account.storage.PictureCache;

import auth.AppController;

import network.NetworkManager;

public final class SecondaryMembersInjector {
  /**
   * As in the activity and fragment injectors, the AppController goes into a field named
   * authPresenter.
   */
  public static void injectAuthPresenter(CoreRepository coreRepository,
      AppController authPresenter) {
    coreRepository.authPresenter = authPresenter;
  }

  public static void injectNotificationCenter(CoreRepository coreRepository,
      NotificationCenter notificationCenter) {
    coreRepository.notificationCenter = notificationCenter;
  }

  public static void injectPictureCache(CoreRepository coreRepository, PictureCache pictureCache) {
    coreRepository.pictureCache = pictureCache;
  }

  public static void injectWebSocketService(CoreRepository coreRepository,
      WebSocketService webSocketService) {
    coreRepository.webSocketService = webSocketService;
  }

  public static void injectNetworkManager(CoreRepository coreRepository,
      NetworkManager networkManager) {
    coreRepository.networkManager = networkManager;
  }
}
