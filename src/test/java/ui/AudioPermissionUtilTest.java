/*
 * Checks that AudioPermissionUtil reports recording as possible only once RECORD_AUDIO is granted,
 * and that its microphone probe succeeds under Robolectric.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioPermissionUtilTest {

    @Test
    public void recordingNeedsTheGrantAndAWorkingMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants nothing by default, so the check fails before the grant.
        assertFalse(AudioPermissionUtil.canRecordAudio(app));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AudioPermissionUtil.isPermissionGranted(app));
        assertTrue(AudioPermissionUtil.canRecordAudio(app));
        // Robolectric's minimum buffer (half the rate) is whole frames only at an even half rate.
        int rate = AudioPermissionUtil.sampleRate;
        // 16000 halves to 8000, an even number. The old rate goes back in finally because
        // sampleRate is static and later tests see it.
        AudioPermissionUtil.sampleRate = 16000;
        try {
            assertTrue(AudioPermissionUtil.probeMicrophone(app));
        } finally {
            AudioPermissionUtil.sampleRate = rate;
        }
    }
}
