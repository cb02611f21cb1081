/*
 * Builds a second Ktor HttpClient via NetworkModule.INSTANCE.createApiHttpClient from only the
 * JSON config and logging interceptor, rejecting null with NullPointerException.
 */
package app.di3;

import com.priravik.priravik.api.ToggleLoggingInterceptor;

import app.data.JsonConfig;
import io.ktor.client.HttpClient;

public final class KtorHttpClientProvider implements qe.a_2 {
  public static HttpClient provide(JsonConfig jsonConfig, ToggleLoggingInterceptor loggingInterceptor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createApiHttpClient(jsonConfig, loggingInterceptor));
  }
}
