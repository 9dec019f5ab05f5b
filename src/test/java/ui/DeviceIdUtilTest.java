/*
 * Checks that DeviceIdUtil builds the id from the Wi-Fi MAC address with colons turned into
 * dashes. Without an address, it must return an id that is not the placeholder and repeats on the
 * next call.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theWifiAddressIsTheId() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        assertEquals("AA-BB-CC-DD-EE-01", DeviceIdUtil.getDeviceId(context));
    }

    @Test
    public void withoutAnAddressTheIdIsNoPlaceholderAndStaysTheSame() {
        String id = DeviceIdUtil.getDeviceId(context);

        // Recent Android versions report 02:00:00:00:00:00 instead of the real address. An id
        // built from it would be the same on every device.
        assertNotEquals("02-00-00-00-00-00", id);
        assertEquals(id, DeviceIdUtil.getDeviceId(context));
    }
}
