// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by Maven Central):
// the members the app calls. There is no sign-in project here: phone verification and sign-in fail
// as on a device without Google Play services (FirebaseApiNotAvailableException).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
