/*
 * Exposes LoginRoute.getRoute() as a static provider that throws rather than return a null route.
 */
package com.priravik.priravik.feature.login;

import androidx.annotation.NonNull;

public final class LoginRouteProvider implements qe.a_2 {

    public LoginRouteProvider() {
    }

    @NonNull
    public static String getRoute() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(LoginRoute.getRoute());
    }
}
