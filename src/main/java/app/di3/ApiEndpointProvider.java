/*
 * Builds the RequestHeadersInterceptor from the context with
 * NetworkModule.INSTANCE.createCommonInterceptor; a null result throws NullPointerException.
 */
package app.di3;

import android.content.Context;

import com.priravik.priravik.api.RequestHeadersInterceptor;

public final class ApiEndpointProvider implements qe.a_2 {
  public static RequestHeadersInterceptor provide(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createCommonInterceptor(context));
  }
}
