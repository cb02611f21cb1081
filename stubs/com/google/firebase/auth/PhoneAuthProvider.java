// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by Maven Central):
// the members the app calls. There is no sign-in project here: phone verification and sign-in fail
// as on a device without Google Play services (FirebaseApiNotAvailableException).
package com.google.firebase.auth;

import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        if (options.callbacks != null) {
            options.callbacks.onVerificationFailed(new FirebaseApiNotAvailableException("Phone verification is not available"));
        }
    }

    public static class ForceResendingToken {}

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {}
    }
}
