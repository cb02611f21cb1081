package ru.priravik.voiplib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** What VoIpService tells its clients about the account and the call (in the shape of an AIDL interface). */
public interface IVoIpCallback extends IInterface {
    void onIncoming(String uri);
    void onRinging(String peer);
    void onCallAnswering();
    void onCallEstablished();
    void onCallEnded();
    void onAudioConfig();
    void onError(String error);

    abstract class Stub extends Binder implements IVoIpCallback {
        private static final String DESCRIPTOR = "ru.priravik.voiplib.IVoIpCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
