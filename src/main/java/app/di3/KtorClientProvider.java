/*
 * Builds the main Ktor HttpClient with NetworkModule.INSTANCE.createMainHttpClient from ten
 * inputs, among them an existing OkHttpClient, the header, ping and logging interceptors, the
 * remote config manager and the DNS resolver.
 */
package app.di3;

import android.content.Context;

import com.priravik.priravik.api.ParamsProvider;
import com.priravik.priravik.api.PingInterceptor;
import com.priravik.priravik.api.PriorityDnsResolver;
import com.priravik.priravik.api.RequestHeadersInterceptor;
import com.priravik.priravik.api.ToggleLoggingInterceptor;
import com.priravik.tools.remoteconfig.RemoteConfigManager;

import app.data.JsonConfig;
import debug.DebugManagerWrapper;
import io.ktor.client.HttpClient;
import okhttp3.OkHttpClient;

public final class KtorClientProvider implements qe.a_2 {
  /**
   * Every parameter is forwarded unchanged in declaration order; no argument is checked here, only
   * the returned client, which throws NullPointerException if null.
   */
  public static HttpClient provide(Context context, OkHttpClient client, DebugManagerWrapper debugManagerWrapper, ParamsProvider paramsProvider, JsonConfig jsonConfig, RequestHeadersInterceptor headersInterceptor, PingInterceptor pingInterceptor, ToggleLoggingInterceptor loggingInterceptor, RemoteConfigManager manager, PriorityDnsResolver dnsResolver) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createMainHttpClient(context, client, debugManagerWrapper, paramsProvider, jsonConfig, headersInterceptor, pingInterceptor, loggingInterceptor, manager, dnsResolver));
  }
}
