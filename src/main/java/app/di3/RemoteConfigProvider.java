/*
 * Supplies a CaptchaManager from NetworkModule.INSTANCE.createRemoteDnsConfig given the remote
 * config manager, throwing NullPointerException on null.
 */
package app.di3;

import com.priravik.tools.remoteconfig.RemoteConfigManager;

import app.captcha.CaptchaManager;

public final class RemoteConfigProvider implements qe.a_2 {
  public static CaptchaManager provide(RemoteConfigManager manager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createRemoteDnsConfig(manager));
  }
}
