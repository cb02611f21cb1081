/*
 * Static setters that inject BaseActivity's dependencies, one field per method, by direct
 * assignment. No method checks its argument or reads another field, so a null is stored as given
 * and the calls can run in any order. A repeated call replaces the earlier value. Several of these
 * types, such as AppController, NetworkManager and PictureCache, are also injected into
 * BaseViewFragment and CoreRepository by the sibling injectors, each into its own field.
 */
package com.priravik.priravik.feature.core;

import com.priravik.priravik.api.ParamsProvider;
import com.priravik.priravik.api.WebSocketService;

import auth.AppController;

import cache.MemoryCache;

import app.data.LocalDataStore;

import debug.DebugManagerWrapper;

import api.hosts.HostManager;

import app.interactor.PushMessageInteractor;
import app.interactor.SettingsRepository;
import app.interactor.SocketMessagesInteractor;

import location.LocationCenter;

import network.NetworkManager;

import utils.NotificationCenter;

import preferences.AppPreferences;

import app.account.storage.PictureCache;
import app.account.storage.UserPreferencesCache;

import strings.RemoteStringManager;

public final class CoreMembersInjector {
  /**
   * AppController is stored in the field named authPresenter.
   */
  public static void injectAuthPresenter(BaseActivity baseActivity, AppController authPresenter) {
    baseActivity.authPresenter = authPresenter;
  }

  public static void injectDebugManagerWrapper(BaseActivity baseActivity,
      DebugManagerWrapper debugManagerWrapper) {
    baseActivity.debugManagerWrapper = debugManagerWrapper;
  }

  /**
   * Among this package's injectors, only BaseActivity receives a HostManager.
   */
  public static void injectHostManager(BaseActivity baseActivity, HostManager hostManager) {
    baseActivity.hostManager = hostManager;
  }

  public static void injectLocationCenter(BaseActivity baseActivity, LocationCenter locationCenter) {
    baseActivity.locationCenter = locationCenter;
  }

  public static void injectNetworkManager(BaseActivity baseActivity, NetworkManager networkManager) {
    baseActivity.networkManager = networkManager;
  }

  /**
   * A LocalDataStore is assigned to the field named newLocalDataSource.
   */
  public static void injectNewLocalDataSource(BaseActivity baseActivity,
      LocalDataStore newLocalDataSource) {
    baseActivity.newLocalDataSource = newLocalDataSource;
  }

  public static void injectNotificationCenter(BaseActivity baseActivity,
      NotificationCenter notificationCenter) {
    baseActivity.notificationCenter = notificationCenter;
  }

  /**
   * AppPreferences is stored under the short name prefs.
   */
  public static void injectPrefs(BaseActivity baseActivity, AppPreferences prefs) {
    baseActivity.prefs = prefs;
  }

  public static void injectWebSocketService(BaseActivity baseActivity,
      WebSocketService webSocketService) {
    baseActivity.webSocketService = webSocketService;
  }

  /**
   * Of these injectors, only this one sets a MemoryCache or a ParamsProvider, and only on
   * BaseActivity.
   */
  public static void injectMemoryCache(BaseActivity baseActivity, MemoryCache memoryCache) {
    baseActivity.memoryCache = memoryCache;
  }

  /**
   * PushMessageInteractor goes into notificationsInteractor, while BaseActivity2 receives a
   * different type, PushMessageRepository, under pushMessagesInteractor.
   */
  public static void injectNotificationsInteractor(BaseActivity baseActivity,
      PushMessageInteractor notificationsInteractor) {
    baseActivity.notificationsInteractor = notificationsInteractor;
  }

  public static void injectParamsProvider(BaseActivity baseActivity, ParamsProvider paramsProvider) {
    baseActivity.paramsProvider = paramsProvider;
  }

  public static void injectPictureCache(BaseActivity baseActivity, PictureCache pictureCache) {
    baseActivity.pictureCache = pictureCache;
  }

  public static void injectRemoteStringManager(BaseActivity baseActivity,
      RemoteStringManager remoteStringManager) {
    baseActivity.remoteStringManager = remoteStringManager;
  }

  /**
   * The SettingsRepository instance is kept under the name settingsInteractor.
   */
  public static void injectSettingsInteractor(BaseActivity baseActivity,
      SettingsRepository settingsInteractor) {
    baseActivity.settingsInteractor = settingsInteractor;
  }

  public static void injectSocketMessagesInteractor(BaseActivity baseActivity,
      SocketMessagesInteractor socketMessagesInteractor) {
    baseActivity.socketMessagesInteractor = socketMessagesInteractor;
  }

  /**
   * UserPreferencesCache appears only in this injector, whereas PictureCache is injected into all
   * three receivers.
   */
  public static void injectUserPreferencesCache(BaseActivity baseActivity,
      UserPreferencesCache userPreferencesCache) {
    baseActivity.userPreferencesCache = userPreferencesCache;
  }
}
