/*
 * Builds the ToggleLoggingInterceptor from the context and debug wrapper via
 * NetworkModule.INSTANCE.createChuckInterceptorWrapper, rejecting a null result with
 * NullPointerException instead of returning it.
 */
package app.di3;

import android.content.Context;

import com.priravik.priravik.api.ToggleLoggingInterceptor;

import debug.DebugManagerWrapper;

public final class ApiClientProvider implements qe.a_2 {
  public static ToggleLoggingInterceptor provide(Context context, DebugManagerWrapper debugManagerWrapper) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.createChuckInterceptorWrapper(context, debugManagerWrapper));
  }
}
