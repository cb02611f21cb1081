// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by Maven Central):
// the members the app calls. There is no sign-in project here: phone verification and sign-in fail
// as on a device without Google Play services (FirebaseApiNotAvailableException).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String languageCode;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }

    public String getLanguageCode() { return languageCode; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseApiNotAvailableException("Phone sign-in is not available"));
    }

    public void signOut() {}
}
