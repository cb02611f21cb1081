/*
 * Exposes LoaderRoute.getRoute() as a static provider that throws rather than return a null route.
 */
package com.priravik.priravik.feature.loader;

import androidx.annotation.NonNull;

public final class LoaderRouteProvider implements qe.a_2 {

    public LoaderRouteProvider() {
    }

    @NonNull
    public static String getRoute() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(LoaderRoute.getRoute());
    }
}
