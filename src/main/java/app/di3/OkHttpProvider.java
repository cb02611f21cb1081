/*
 * Derives an OkHttpClient from an existing client via
 * NetworkModule.INSTANCE.createDohOkHttpClient, also passing the headers interceptor, DNS resolver
 * and remote config manager; a null result throws NullPointerException.
 */
package app.di3;

import com.priravik.priravik.api.PriorityDnsResolver;
import com.priravik.priravik.api.RequestHeadersInterceptor;
import com.priravik.tools.remoteconfig.RemoteConfigManager;

import okhttp3.OkHttpClient;

public final class OkHttpProvider implements qe.a_2 {
  public static OkHttpClient provide(OkHttpClient client, RequestHeadersInterceptor headersInterceptor, PriorityDnsResolver dnsResolver, RemoteConfigManager manager) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createDohOkHttpClient(client, headersInterceptor, dnsResolver, manager));
  }
}
