/*
 * Exposes LoginScreenRoute.getRoute() as a static provider that throws rather than return a null
 * route.
 */
package com.priravik.priravik.feature.login;

import androidx.annotation.NonNull;

public final class LoginScreenRouteProvider implements qe.a_2 {

    public LoginScreenRouteProvider() {
    }

    @NonNull
    public static String getRoute() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(LoginScreenRoute.getRoute());
    }
}
