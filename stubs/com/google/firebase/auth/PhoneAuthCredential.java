// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by Maven Central):
// the members the app calls. There is no sign-in project here: phone verification and sign-in fail
// as on a device without Google Play services (FirebaseApiNotAvailableException).
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override public String getProvider() { return PhoneAuthProvider.PROVIDER_ID; }

    public String getSmsCode() { return smsCode; }
}
