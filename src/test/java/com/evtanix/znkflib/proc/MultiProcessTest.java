/*
 * Checks that the multi-process init hands the host's config and callbacks across two binders.
 * setUp gets each service's binder from onBind and registers it, wrapped by remote, with the
 * application shadow so the init's binds succeed. It then runs the init and reads AppConfig before
 * and after the main looper is idled. Tests call the SDK-side config's listeners, restore the
 * app-side config, idle again and compare what the host listeners recorded in host. The field
 * later carries a deferred answer between the host listener and the last test.
 */
package com.evtanix.znkflib.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.OutController;
import com.evtanix.znkflib.ZnkfConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import init.MultiProcessSdkInit;

/**
 * One JVM plays both processes: AppConfig.instance is the app process's config until SdkService
 * replaces it with the SDK process's; the test swaps it back where the app process would run.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiProcessTest {

    /**
     * Each host listener appends one marked entry here, so the tests can assert both the order and
     * the content of the calls that arrived.
     */
    private final List<String> host = new ArrayList<>();
    private Application app;
    private AppConfig appSide;
    private AppConfig sdkSide;
    /**
     * Set only when a client request's JSON contains "later"; the test answers through it after
     * forcing garbage collection.
     */
    private IClientCallBack.DataCall later;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // onBind is called directly to obtain each service's binder; the shadow registrations
        // below return it when the app binds to that service's intent.
        IBinder sdkBinder = Robolectric.setupService(SdkService.class).onBind(new Intent());
        IBinder clientBinder = Robolectric.setupService(ClientService.class).onBind(new Intent());
        // Without these registrations the init's bindService calls would find no service under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SdkService.class),
                new ComponentName(app, SdkService.class), remote(sdkBinder));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClientService.class),
                new ComponentName(app, ClientService.class), remote(clientBinder));

        ZnkfConfig config = new ZnkfConfig().setAppName("host-app").setAnsChannel("chan")
                .setRockListener(() -> host.add("rock"))
                .setRockStatusListener(block -> host.add("mute:" + block))
                .setZnkfCallBackListener((ctx, json) -> host.add("jump:" + json))
                .setClientCallBackListener((ctx, json, dataCall) -> {
                    host.add("client:" + json);
                    // A request containing "later" is left unanswered here; any other request is
                    // answered at once with token t1.
                    if (json.contains("later")) {
                        later = dataCall;
                    } else {
                        dataCall.call("{\"token\":\"t1\"}");
                    }
                });
        // What ZnkfManager.init(app, config, true) runs.
        new MultiProcessSdkInit().init(app, config, true);
        // Read before the looper is idled, so this is still the app process's config; idling runs
        // the pending bind work, after which getInstance returns the SDK side's replacement.
        appSide = AppConfig.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        sdkSide = AppConfig.getInstance();
    }

    @Test
    public void initHandsTheConfigToTheSdkProcessThroughTheBinder() {
        // Different instances show the SDK side rebuilt its config from what crossed the binder,
        // while the asserted values still match the host's.
        assertNotSame(appSide, sdkSide);
        assertEquals("host-app", sdkSide.getAppName());
        assertEquals("chan", sdkSide.getAnsChannel());
        assertEquals(app, sdkSide.getContext());
        assertTrue(SdkService.isConnected);
    }

    @Test
    public void hostCallbacksCrossTheBinders() {
        // All four calls go through the SDK-side config; none of their effects reach host until
        // the app-side config is back and the looper is idled.
        sdkSide.getEntryListener().onEntryZnkf();
        sdkSide.setShake(false);
        sdkSide.getJumpCallBack().callClientJump(app, "{\"page\":\"quote\"}");
        List<String> pageGot = new ArrayList<>();
        sdkSide.getClientCallBack().call(app, "{\"need\":\"token\"}", pageGot::add);

        // The app-process side of these calls runs while the looper is idled, so it must see the
        // app-side config again, as the class comment describes.
        AppConfig.instance = appSide;
        shadowOf(Looper.getMainLooper()).idle();
        // setShake(false) reaches the host's status listener as block true, hence "mute:true"; the
        // order follows the order of the calls.
        assertEquals(List.of("rock", "mute:true", "jump:{\"page\":\"quote\"}", "client:{\"need\":\"token\"}"), host);
        assertEquals(List.of("{\"token\":\"t1\"}"), pageGot);
    }

    @Test
    public void theHostMayAnswerAfterAGarbageCollection() throws Exception {
        List<String> pageGot = new ArrayList<>();
        // The "later" request makes the host listener store its DataCall instead of answering, so
        // pageGot stays empty for now.
        sdkSide.getClientCallBack().call(app, "{\"need\":\"later\"}", pageGot::add);
        AppConfig.instance = appSide;
        shadowOf(Looper.getMainLooper()).idle();
        // Three collections with short pauses give anything on the return path that is not
        // strongly held a chance to be collected before the host answers.
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(50);
        }
        later.call("{\"token\":\"t2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"token\":\"t2\"}"), pageGot);
    }

    /** A binder in another process: calls reach the service only as parcels. */
    private static IBinder remote(final IBinder service) {
        // Forwarding through transact on a separate Binder means the service sees only parcel
        // contents, never the caller's Java objects, as it would across a real process boundary.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }
}
