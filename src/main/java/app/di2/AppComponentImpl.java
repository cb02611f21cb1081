/*
 * Builds the object graph behind AppComponent from eleven module objects and serves its members
 * through the getters. Builder collects the modules, fills in defaults where allowed and passes
 * all eleven to the private constructor. The constructor keeps the cache and download modules and
 * runs initialize once. initialize creates all 27 provider fields in dependency order, so each
 * provider is assigned after every provider it receives. Each getter reads one provider, except
 * getStorage and getDownloadManager, which call static s0_2.c and m0_2.a on the kept modules each
 * time.
 */
package app.di2;

import android.app.Application;

import java.util.concurrent.Executor;

import q6.k;
import q6.m3_2;
import q6.n3_2;
import q6.o3;
import q6.p3_2;
import q6.r2_2;
import q6.s_2;
import q6.u2_2;
import q6.v2_2;
import q6.w0_2;
import q6.w2_2;
import q6.x0_2;

import qd.r_2;

import s6.e0_2;
import s6.f0_2;
import s6.g0_2;
import s6.h0_2;
import s6.i0_2;
import s6.j0_2;
import s6.k0_2;
import s6.l0_2;
import s6.l_2;
import s6.m0_2;
import s6.m_2;
import s6.n0_2;
import s6.n_2;
import s6.o0_2;
import s6.o_2;
import s6.p0_2;
import s6.p_2;
import s6.q0_2;
import s6.q_2;
import s6.r0_2;
import s6.s0_2;
import s6.t_2;
import s6.u_2;
import s6.v_2;
import s6.w_2;
import s6.x_2;
import s6.y_2;

public final class AppComponentImpl implements AppComponent {
  /**
   * Kept past construction because getStorage passes it to s0_2.c on every call. Builder has no
   * setter for it, so it is always a fresh r0_2 made in build.
   */
  private final r0_2 cacheModule;

  /**
   * Kept for getDownloadManager, which passes it to m0_2.a on every call; like cacheModule,
   * Builder always creates it fresh.
   */
  private final l0_2 downloadModule;

  /**
   * Java lets a final field be set only by a constructor or initializer, so these provider fields,
   * each assigned once inside initialize, cannot be final.
   */
  private qe.a_2<q6.c_2> configProvider;

  private qe.a_2<v2_2> preferencesStoreProvider;

  /**
   * Read only by settingsProvider; neither executor getter uses it.
   */
  private qe.a_2<Executor> executorProvider;

  private qe.a_2<u2_2> databaseProvider;

  private qe.a_2<t6.a_2> storageProvider;

  private qe.a_2<d5.a_2> loggerProvider;

  private qe.a_2<io.grpc.d_2> channelProvider;

  private qe.a_2<u2_2> networkClientProvider;

  private qe.a_2<r2_2> preferencesProvider;

  private qe.a_2<String> serverBaseUrlProvider;

  private qe.a_2<Executor> blockingExecutorProvider;

  private qe.a_2<Executor> lightweightExecutorProvider;

  private qe.a_2<vd.a_2<String>> tokenProvider;

  private qe.a_2<vd.a_2<String>> userIdProvider;

  private qe.a_2<k> sessionManagerProvider;

  private qe.a_2<w0_2> authRepositoryProvider;

  private qe.a_2<Application> applicationProvider;

  private qe.a_2<o3> syncOrderRepoProvider;

  private qe.a_2<r_2> opTaskStoreProvider;

  private qe.a_2<r_2> conflictTaskStoreProvider;

  private qe.a_2<r_2> queueQueryProvider;

  /**
   * Backs getUserId. It comes from appModule via f0_2, separate from userIdProvider, which is
   * built from uiResourcesModule and configProvider.
   */
  private qe.a_2<vd.a_2<String>> userIdProvider2;

  private qe.a_2<m3_2> messageQueueProvider;

  private qe.a_2<u6.k> downloadManagerProvider;

  private qe.a_2<s_2> settingsProvider;

  private qe.a_2<u2_2> httpClientProvider;

  private qe.a_2<f6.d_2> cacheProvider;

  /**
   * Only Builder.build calls this. The two modules stored here are the ones getters use directly,
   * and initialize then receives every module as an argument.
   */
  private AppComponentImpl(
      w_2 networkModuleParam,
      n0_2 dataModuleParam,
      n_2 repositoriesModuleParam,
      u_2 authRepoModuleParam,
      e0_2 appModuleParam,
      s6.a_2 uiResourcesModuleParam,
      h0_2 nativeAnalyticsModuleParam,
      r0_2 cacheModuleParam,
      l0_2 downloadModuleParam,
      s6.k dbModuleParam,
      q_2 appModuleParam2) {
    this.cacheModule = cacheModuleParam;
    this.downloadModule = downloadModuleParam;
    initialize(networkModuleParam, dataModuleParam, repositoriesModuleParam, authRepoModuleParam, appModuleParam, uiResourcesModuleParam, nativeAnalyticsModuleParam, cacheModuleParam, downloadModuleParam, dbModuleParam, appModuleParam2);

  }

  /**
   * Returns a fresh Builder; four modules have no default and must be set before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wraps each factory with j6.a_2.a before storing it, except storageProvider, which holds the
   * s0_2 factory itself; that same object reaches sessionManagerProvider directly and
   * messageQueueProvider through storageProvider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final w_2 networkModuleParam,
      final n0_2 dataModuleParam, final n_2 repositoriesModuleParam,
      final u_2 authRepoModuleParam, final e0_2 appModuleParam,
      final s6.a_2 uiResourcesModuleParam,
      final h0_2 nativeAnalyticsModuleParam,
      final r0_2 cacheModuleParam, final l0_2 downloadModuleParam,
      final s6.k dbModuleParam,
      final q_2 appModuleParam2) {
    // Assigned first because preferencesStoreProvider, tokenProvider, sessionManagerProvider and
    // the three nativeAnalyticsModule factories all take it.
    this.applicationProvider = j6.a_2.a(p_2.a(repositoriesModuleParam));
    this.preferencesStoreProvider = j6.a_2.a(w2_2.a(this.applicationProvider));
    this.serverBaseUrlProvider = j6.a_2.a(y_2.a(networkModuleParam));
    // serverBaseUrlProvider must already be assigned, since x_2.a receives it alongside
    // networkModuleParam.
    this.channelProvider = j6.a_2.a(x_2.a(networkModuleParam, this.serverBaseUrlProvider));
    this.opTaskStoreProvider = j6.a_2.a(p0_2.a(dataModuleParam));
    this.conflictTaskStoreProvider = j6.a_2.a(o0_2.a(dataModuleParam));
    this.queueQueryProvider = j6.a_2.a(q0_2.a(dataModuleParam));
    // Combines the three dataModule stores assigned just above, in that argument order; backs
    // getOrderRepository.
    this.syncOrderRepoProvider = j6.a_2.a(p3_2.a(this.opTaskStoreProvider, this.conflictTaskStoreProvider, this.queueQueryProvider));
    this.tokenProvider = j6.a_2.a(v_2.a(authRepoModuleParam, this.applicationProvider));
    this.userIdProvider2 = j6.a_2.a(f0_2.a(appModuleParam));
    this.preferencesProvider = j6.a_2.a(g0_2.a(appModuleParam));
    // Logger, config, then userIdProvider: each factory takes the provider assigned on the line
    // before it, so these three must keep this order.
    this.loggerProvider = j6.a_2.a(l_2.a(dbModuleParam));
    this.configProvider = j6.a_2.a(s6.c_2.a(uiResourcesModuleParam, this.loggerProvider));
    this.userIdProvider = j6.a_2.a(s6.b_2.a(uiResourcesModuleParam, this.configProvider));
    this.cacheProvider = j6.a_2.a(m_2.a(dbModuleParam));
    // i0_2, j0_2 and k0_2 each take nativeAnalyticsModule and applicationProvider yet yield
    // separate u2_2 providers: httpClientProvider feeds the session manager, networkClientProvider
    // the auth repository, databaseProvider the message queue.
    this.httpClientProvider = j6.a_2.a(i0_2.a(nativeAnalyticsModuleParam, this.applicationProvider));
    // The storage factory is not scoped; it is shared as is
    s0_2 storageFactory = s0_2.a(cacheModuleParam);
    this.storageProvider = storageFactory;
    this.sessionManagerProvider = j6.a_2.a(q6.l_2.a(this.httpClientProvider, this.applicationProvider, storageFactory));
    this.networkClientProvider = j6.a_2.a(j0_2.a(nativeAnalyticsModuleParam, this.applicationProvider));
    this.authRepositoryProvider = j6.a_2.a(x0_2.a(this.networkClientProvider));
    this.downloadManagerProvider = j6.a_2.a(u6.l_2.a());
    this.databaseProvider = j6.a_2.a(k0_2.a(nativeAnalyticsModuleParam, this.applicationProvider));
    this.messageQueueProvider = j6.a_2.a(n3_2.a(this.databaseProvider, this.storageProvider));
    // All three executor providers come from appModule2; this one is built before settingsProvider
    // because o_2.a takes it.
    this.executorProvider = j6.a_2.a(s6.r_2.a(appModuleParam2));
    this.settingsProvider = j6.a_2.a(o_2.a(repositoriesModuleParam, this.executorProvider));
    this.lightweightExecutorProvider = j6.a_2.a(t_2.a(appModuleParam2));
    this.blockingExecutorProvider = j6.a_2.a(s6.s_2.a(appModuleParam2));
  }

  @Override
  public s_2 getNetworkClient() {
    return settingsProvider.get();
  }

  @Override
  public w0_2 getAuthRepository() {
    return authRepositoryProvider.get();
  }

  @Override
  public o3 getOrderRepository() {
    return syncOrderRepoProvider.get();
  }

  @Override
  public Application getApplication() {
    return applicationProvider.get();
  }

  @Override
  public Executor getBlockingExecutor() {
    return blockingExecutorProvider.get();
  }

  @Override
  public Executor getLightweightExecutor() {
    return lightweightExecutorProvider.get();
  }

  @Override
  public d5.a_2 getLogger() {
    return loggerProvider.get();
  }

  @Override
  public r2_2 getPreferences() {
    return preferencesProvider.get();
  }

  @Override
  public v2_2 getTokenStore() {
    return preferencesStoreProvider.get();
  }

  @Override
  public m3_2 getMessageQueue() {
    return messageQueueProvider.get();
  }

  @Override
  public vd.a_2<String> getUserId() {
    return userIdProvider2.get();
  }

  @Override
  public io.grpc.d_2 getChannel() {
    return channelProvider.get();
  }

  @Override
  public k getSessionManager() {
    return sessionManagerProvider.get();
  }

  @Override
  public vd.a_2<String> getAuthToken() {
    return tokenProvider.get();
  }

  @Override
  public t6.a_2 getStorage() {
    return s0_2.c(cacheModule);
  }

  @Override
  public u6.m_2 getDownloadManager() {
    return m0_2.a(downloadModule);
  }

  @Override
  public f6.d_2 getCache() {
    return cacheProvider.get();
  }

  @Override
  public q6.c_2 getConfig() {
    return configProvider.get();
  }

  /**
   * Five modules have setters. Network, data, authRepo, nativeAnalytics, cache and download have
   * none, so build always makes them fresh, and uiResourcesModule gets a default only if its
   * setter was skipped.
   */
  public static final class Builder {
    private w_2 networkModule;

    private n0_2 dataModule;

    private n_2 repositoriesModule;

    private u_2 authRepoModule;

    private e0_2 appModule;

    private s6.a_2 uiResourcesModule;

    private h0_2 nativeAnalyticsModule;

    private r0_2 cacheModule;

    private l0_2 downloadModule;

    private s6.k dbModule;

    private q_2 appModule2;

    private Builder() {
    }

    /**
     * Sets repositoriesModule, which has no default: build passes it to j6.d_2.a with n_2.class
     * rather than creating one.
     */
    public Builder repositoryModule(n_2 repositoryModule) {
      this.repositoriesModule = j6.d_2.b(repositoryModule);
      return this;
    }

    /**
     * Stores into appModule, not authRepoModule; appModule is also required and gets no default in
     * build.
     */
    public Builder authModule(e0_2 authModule) {
      this.appModule = j6.d_2.b(authModule);
      return this;
    }

    public Builder setAnalyticsModule(s6.a_2 analyticsModule) {
      this.uiResourcesModule = j6.d_2.b(analyticsModule);
      return this;
    }

    public Builder setDatabaseModule(s6.k databaseModule) {
      this.dbModule = j6.d_2.b(databaseModule);
      return this;
    }

    public Builder setWorkerModule(q_2 workerModule) {
      this.appModule2 = j6.d_2.b(workerModule);
      return this;
    }

    /**
     * Defaults are written back into the builder fields, so a second build call reuses the same
     * module objects; the four required modules are instead passed to j6.d_2.a with their class.
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new w_2();
      }
      if (dataModule == null) {
        this.dataModule = new n0_2();
      }
      j6.d_2.a(repositoriesModule, n_2.class);
      if (authRepoModule == null) {
        this.authRepoModule = new u_2();
      }
      j6.d_2.a(appModule, e0_2.class);
      if (uiResourcesModule == null) {
        this.uiResourcesModule = new s6.a_2();
      }
      if (nativeAnalyticsModule == null) {
        this.nativeAnalyticsModule = new h0_2();
      }
      if (cacheModule == null) {
        this.cacheModule = new r0_2();
      }
      if (downloadModule == null) {
        this.downloadModule = new l0_2();
      }
      j6.d_2.a(dbModule, s6.k.class);
      j6.d_2.a(appModule2, q_2.class);
      return new AppComponentImpl(networkModule, dataModule, repositoriesModule, authRepoModule, appModule, uiResourcesModule, nativeAnalyticsModule, cacheModule, downloadModule, dbModule, appModule2);
    }
  }
}
