/*
 * Lists the objects callers can fetch from the shared graph that AppComponentImpl builds, one
 * no-argument getter per object. The two Executor getters share a return type and differ only by
 * name and by their e5.b_2 or e5.c_2 annotation.
 */
package app.di2;

import android.app.Application;

import java.util.concurrent.Executor;

import q6.k;
import q6.m3_2;
import q6.o3;
import q6.r2_2;
import q6.s_2;
import q6.v2_2;
import q6.w0_2;

import u6.m_2;

public interface AppComponent {

    s_2 getNetworkClient();

    w0_2 getAuthRepository();
    o3 getOrderRepository();

    Application getApplication();
    @e5.b_2
    Executor getBlockingExecutor();
    @e5.c_2
    Executor getLightweightExecutor();
    d5.a_2 getLogger();
    r2_2 getPreferences();
    v2_2 getTokenStore();
    m3_2 getMessageQueue();

    public vd.a_2<String> getUserId();
    io.grpc.d_2 getChannel();
    k getSessionManager();

    vd.a_2<String> getAuthToken();

    q6.c_2 getConfig();
    t6.a_2 getStorage();
    m_2 getDownloadManager();

    f6.d_2 getCache();
}
