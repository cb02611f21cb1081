package ru.priravik.voiplib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What VoIpService's binder offers its clients (in the shape of an AIDL interface). The client binds in the app's
 * process, so asInterface hands back the service's own Stub.
 */
public interface IVoIpService extends IInterface {
    void registerCallback(IVoIpCallback callback);
    void unregisterCallback(IVoIpCallback callback);
    void initAccount(String login, String password, String registrar);
    void registerAccount();
    void unregisterAccount();
    void notifyAudioConfig();
    int getState();
    void answerCall();
    void hangUpCall();
    void cancelCall();
    void rejectCall();
    void sendDtmf(String digit);

    abstract class Stub extends Binder implements IVoIpService {
        private static final String DESCRIPTOR = "ru.priravik.voiplib.IVoIpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoIpService asInterface(IBinder binder) {
            return binder == null ? null : (IVoIpService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
