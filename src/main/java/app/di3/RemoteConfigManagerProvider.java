/*
 * Creates the RemoteConfigManager with NetworkModule.INSTANCE.createRemoteConfigManager from the
 * debug wrapper, and throws NullPointerException rather than return null.
 */
package app.di3;

import com.priravik.tools.remoteconfig.RemoteConfigManager;

import debug.DebugManagerWrapper;

public final class RemoteConfigManagerProvider implements qe.a_2 {
  public static RemoteConfigManager provide(DebugManagerWrapper debugManagerWrapper) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createRemoteConfigManager(debugManagerWrapper));
  }
}
