// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by Maven Central):
// the members the app calls. There is no sign-in project here: phone verification and sign-in fail
// as on a device without Google Play services (FirebaseApiNotAvailableException).
package com.google.firebase.auth;

import android.app.Activity;
import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    final String phoneNumber;
    final long timeoutSeconds;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder b) {
        phoneNumber = b.phoneNumber;
        timeoutSeconds = b.timeoutSeconds;
        callbacks = b.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) { return new Builder(); }

    public static class Builder {
        private String phoneNumber;
        private long timeoutSeconds;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        public Builder setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; return this; }
        public Builder setTimeout(Long timeout, TimeUnit unit) { this.timeoutSeconds = unit.toSeconds(timeout); return this; }
        public Builder setActivity(Activity activity) { return this; }
        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) { return this; }
        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) { this.callbacks = callbacks; return this; }
        public PhoneAuthOptions build() { return new PhoneAuthOptions(this); }
    }
}
