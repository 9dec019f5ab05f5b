/*
 * Checks the public entry points of ZnkfManager and ZnkfStarter against the shared singletons they
 * fill: AppConfig, ConfigManager, RockManager and the callback holder cleared through
 * NeedClearSingleton. ZnkfManager is one instance shared by every test, so setUp puts its flags
 * and the config singletons back to a blank, uninitialised state before each test. The tests then
 * call init, startActivity or the lazy start. They read the results back through AppConfig
 * getters, Robolectric's record of started activities and sensor listeners, and the host list that
 * each host callback appends to.
 */
package com.evtanix.znkflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evtanix.znkflib.exception.ZnkfException;
import com.evtanix.znkflib.proc.ClientService;
import com.evtanix.znkflib.util.NeedClearSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class ZnkfManagerTest {

    /**
     * The singleton is captured once per test instance, but it is the same object in every test;
     * only the fields reset in setUp keep the tests apart.
     */
    private final ZnkfManager manager = ZnkfManager.getInstance();
    /**
     * Host callbacks append markers here, so one list equality checks both which callback ran and
     * in what order.
     */
    private final List<String> host = new ArrayList<>();
    private Application app;
    private EntranceInfo info;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests assign the flags directly because init and startActivity branch on them; leaving
        // isInited true would let a later test skip the not-initialised path.
        manager.isInited = false;
        manager.isMultiProcess = false;
        AppConfig.instance = null;
        // Drops the callbacks kept from an earlier test; the last test shows that clearing this
        // holder brings back the callback given to init.
        NeedClearSingleton.get().clear();
        info = new EntranceInfo();
        info.setUser("user-1");
    }

    @After
    public void tearDown() {
        // The server override is a JVM-wide property, so it is removed to keep it out of later
        // tests.
        System.clearProperty("znkf.znkf_server");
    }

    @Test
    public void initSetsTheOneAppConfigFromTheHostConfig() throws Exception {
        IRockListener rock = () -> host.add("rock");
        // Must run before init so that the listener is first removed; the final assertion can then
        // only pass if init registers the shake detector again.
        SensorManager sensors = rockSensors();
        // init reads this property as the server base; with it set, the assertion below expects
        // the base with "/answer" appended as center_answer_url.
        System.setProperty("znkf.znkf_server", "http://127.0.0.1:9999");
        manager.init(app, new ZnkfConfig().setAppName("host-app").setAnsChannel("chan")
                .setTitleCacheDuration(30).setShortCacheDuration(10).setTitleBarColor(0xFF112233)
                .setDebugConfig(true).setRockListener(rock));

        AppConfig config = AppConfig.getInstance();
        assertTrue(manager.isInited);
        assertSame(app, config.getContext());
        assertEquals("host-app", config.getAppName());
        assertEquals("chan", config.getAnsChannel());
        // The config stores durations in milliseconds: 30 given to the builder reads back as 30 ×
        // 60000 = 1,800,000.
        assertEquals(30 * 60000, config.getTitleCacheDuration());
        assertEquals(10 * 60000, config.getShortcutCacheDuration());
        assertEquals(0xFF112233, config.getTitleBarColor());
        assertTrue(config.isDebugMode());
        assertSame(rock, config.getEntryListener());
        assertEquals("http://127.0.0.1:9999/answer", ConfigManager.getInstance().getUrl("center_answer_url"));
        assertTrue(shadowOf(sensors).hasListener(RockManager.getInstance()));
    }

    /** The shake detector's sensor manager, given an accelerometer; its listener is removed. */
    private SensorManager rockSensors() throws Exception {
        AppConfig.instance = new ZnkfConfig().setAppContext(app).build();
        Field field = RockManager.class.getDeclaredField("mSensorManager");
        field.setAccessible(true);
        SensorManager sensors = (SensorManager) field.get(RockManager.getInstance());
        // The accelerometer is added only when it is missing, so repeated runs do not register a
        // second one.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        sensors.unregisterListener(RockManager.getInstance());
        AppConfig.instance = null;
        return sensors;
    }

    @Test
    public void startActivitySendsTheChatScreenIntentOnlyAfterInit() {
        // Both the manager and ZnkfStarter must refuse to start before init.
        assertThrows(ZnkfException.class, () -> manager.startActivity(app, info));
        assertThrows(ZnkfException.class, () -> new ZnkfStarter().startActivity(app, info));

        manager.init(app, new ZnkfConfig());
        manager.startActivity(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ZnkfActivity.class.getName(), intent.getComponent().getClassName());
        // assertEquals on the whole flag word shows that NEW_TASK is the only flag set by default;
        // the three-argument starter call below replaces it with the flags it is given.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        EntranceInfo sent = intent.getParcelableExtra(EntranceInfo.ENTRANCE_INFO);
        assertEquals("user-1", sent.getUser());

        new ZnkfStarter().startActivity(app, info, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());

        // With multi-process mode on, the chat screen opens as MultiProcZnkfActivity instead, and
        // the lazy start throws even though init has already run.
        manager.isMultiProcess = true;
        manager.startActivity(app, info);
        assertEquals(MultiProcZnkfActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertThrows(ZnkfException.class, () -> manager.startActivityByLazyInit(app, info, (ctx, json) -> { }));
    }

    @Test
    public void lazyStartInitsFirstAndKeepsTheHostsConfigAndCallback() {
        // No init call comes first: the lazy start must initialise from this config, open the
        // screen and keep the jump callback.
        manager.startActivityByLazyInit(app, info, (ctx, json) -> host.add("jump:" + json),
                new ZnkfConfig().setAppName("lazy-host"));

        assertTrue(manager.isInited);
        assertEquals("lazy-host", AppConfig.getInstance().getAppName());
        assertEquals(ZnkfActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppConfig.getInstance().getJumpCallBack().callClientJump(app, "{}");
        assertEquals(List.of("jump:{}"), host);
    }

    @Test
    public void hostCallbacksAreReadBackWithTheProtocolCallbackFirst() {
        manager.init(app, new ZnkfConfig().setZnkfCallBackListener((ctx, json) -> host.add("znkf:" + json)));
        AppConfig.getInstance().getJumpCallBack().callClientJump(app, "a");

        // The protocol callback passed here takes the place of the init listener for jumps. The
        // data callback answers through the dataCall it receives, so "token?" comes back as
        // "answer to token?".
        new ZnkfStarter().startActivity(app, info, json -> host.add("protocol:" + json),
                (ctx, json, dataCall) -> dataCall.call("answer to " + json));
        AppConfig.getInstance().getJumpCallBack().callClientJump(app, "b");
        // A jump arriving through the client binder reaches the same protocol callback as a direct
        // jump.
        ClientService.ClientBinder.onProtocolJump("c");
        AppConfig.getInstance().getClientCallBack().call(app, "token?", data -> host.add("data:" + data));

        // setRockListener replaces the entry listener, so onEntryZnkf reaches the new lambda.
        manager.setRockListener(() -> host.add("rock"));
        AppConfig.getInstance().getEntryListener().onEntryZnkf();

        // Clearing the holder drops the protocol callback, and jump "d" falls back to the listener
        // given to init.
        NeedClearSingleton.get().clear();
        AppConfig.getInstance().getJumpCallBack().callClientJump(app, "d");
        assertEquals(List.of("znkf:a", "protocol:b", "protocol:c", "data:answer to token?", "rock", "znkf:d"), host);
    }
}
