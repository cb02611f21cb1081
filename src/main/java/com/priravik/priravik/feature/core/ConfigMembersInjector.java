/*
 * Static setters that inject dependencies into a BaseViewFragment, assigning one field per call.
 * No setter checks its argument, so a null is stored as given. No setter reads another field, so
 * the call order does not matter, and a second call for the same field replaces the earlier value.
 */
package com.priravik.priravik.feature.core;

import com.priravik.priravik.api.WebSocketService;
import com.priravik.tools.remoteconfig.RemoteConfigManager;

import auth.AppController;

import debug.DebugManagerWrapper;

import location.LocationCenter;

import network.NetworkManager;

import app.account.storage.PictureCache;

import strings.RemoteStringManager;

public final class ConfigMembersInjector {
  /**
   * An AppController is stored in the field named authPresenter.
   */
  public static void injectAuthPresenter(BaseViewFragment baseViewFragment,
      AppController authPresenter) {
    baseViewFragment.authPresenter = authPresenter;
  }

  public static void injectDebugManagerWrapper(BaseViewFragment baseViewFragment,
      DebugManagerWrapper debugManagerWrapper) {
    baseViewFragment.debugManagerWrapper = debugManagerWrapper;
  }

  public static void injectLocationCenter(BaseViewFragment baseViewFragment,
      LocationCenter locationCenter) {
    baseViewFragment.locationCenter = locationCenter;
  }

  public static void injectNetworkManager(BaseViewFragment baseViewFragment,
      NetworkManager networkManager) {
    baseViewFragment.networkManager = networkManager;
  }

  /**
   * The same WebSocketService type is also injected into BaseActivity and CoreRepository by the
   * other injectors in this package.
   */
  public static void injectWebSocketService(BaseViewFragment baseViewFragment,
      WebSocketService webSocketService) {
    baseViewFragment.webSocketService = webSocketService;
  }

  public static void injectPictureCache(BaseViewFragment baseViewFragment,
      PictureCache pictureCache) {
    baseViewFragment.pictureCache = pictureCache;
  }

  /**
   * RemoteConfigManager goes into BaseViewFragment here, and into BaseActivity2 through
   * BaseActivityMembersInjector.
   */
  public static void injectRemoteConfigManager(BaseViewFragment baseViewFragment,
      RemoteConfigManager remoteConfigManager) {
    baseViewFragment.remoteConfigManager = remoteConfigManager;
  }

  public static void injectRemoteStringManager(BaseViewFragment baseViewFragment,
      RemoteStringManager remoteStringManager) {
    baseViewFragment.remoteStringManager = remoteStringManager;
  }
}
