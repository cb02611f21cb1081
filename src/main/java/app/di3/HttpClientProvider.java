/*
 * Builds the OkHttpClient with NetworkModule.INSTANCE.createOkHttpClient from the logging
 * interceptor; a null client throws NullPointerException instead of being returned.
 */
package app.di3;

import com.priravik.priravik.api.ToggleLoggingInterceptor;

import okhttp3.OkHttpClient;

public final class HttpClientProvider implements qe.a_2 {
  public static OkHttpClient provide(ToggleLoggingInterceptor loggingInterceptor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createOkHttpClient(loggingInterceptor));
  }
}
