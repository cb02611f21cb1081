// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): the members the app
// calls. Reports go nowhere; recorded exceptions are kept in memory.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
