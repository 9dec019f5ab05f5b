/*
 * Checks RockManager's shake handling on Robolectric sensors. setUp runs the single-process SDK
 * init with a rock listener that records an entry, and reads RockManager's private SensorManager
 * and SoundPool by reflection. It adds an accelerometer when the shadow has none, registers the
 * singleton as listener and forgets earlier sound plays. shake sends one accelerometer reading and
 * runs the main looper until an entry appears or polling ends. The tests then check entries, the
 * sound played, and that AppConfig's rock switch gates both.
 */
package com.evtanix.znkflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import init.SingleProcessSdkInit;

@RunWith(RobolectricTestRunner.class)
public class RockManagerTest {

    private final List<String> entries = new ArrayList<>();
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        // What ZnkfManager.init(app, config) runs in the app's process.
        new SingleProcessSdkInit().init(RuntimeEnvironment.getApplication(),
                new ZnkfConfig().setRockListener(() -> entries.add("entry")), true);
        sensors = (SensorManager) field("mSensorManager");
        accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Added when the shadow SensorManager has none, so registerListener has an accelerometer
        // to attach to and the readings below have a sensor.
        if (accelerometer == null) {
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).addSensor(accelerometer);
        }
        RockManager.getInstance().registerListener();
        // RockManager is a singleton kept across tests, so plays left by an earlier test are
        // cleared first.
        shadowOf((SoundPool) field("mSoundPool")).clearPlayed();
    }

    @Test
    public void shakeOverThresholdPlaysSoundThenOpensChatThroughRockListener() throws Exception {
        assertTrue(shadowOf(sensors).hasListener(RockManager.getInstance()));
        // A reading of 9 on x, with gravity 9.8 on z, yields no entry. A reading of 25 on x plays
        // yaoyiyao and calls the rock listener once.
        shake(9f);
        assertEquals(0, entries.size());

        shake(25f);
        assertEquals(1, entries.size());
        assertTrue(shadowOf((SoundPool) field("mSoundPool")).wasResourcePlayed(R.raw.yaoyiyao));
    }

    @Test
    public void switchOffStopsShakeAndSwitchOnRestoresIt() throws Exception {
        // Only the AppConfig switch changes here; the listener stays registered, yet the reading
        // is ignored until the switch is turned back on.
        AppConfig.getInstance().setRockStatus(false);
        shake(25f);
        assertEquals(0, entries.size());
        assertFalse(shadowOf((SoundPool) field("mSoundPool")).wasResourcePlayed(R.raw.yaoyiyao));

        AppConfig.getInstance().setRockStatus(true);
        shake(25f);
        assertEquals(1, entries.size());
    }

    /** Sends one accelerometer reading, then lets the pool and the main looper run the shake. */
    private void shake(float x) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
        // For a reading that never triggers, this runs all 200 rounds: about 2 s of real time and
        // 80 s of looper time at 400 ms a round.
        for (int i = 0; i < 200 && entries.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /**
     * Reads a private field of the RockManager singleton; the name must match the declared field
     * exactly, or getDeclaredField throws.
     */
    private static Object field(String name) throws Exception {
        Field f = RockManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(RockManager.getInstance());
    }
}
