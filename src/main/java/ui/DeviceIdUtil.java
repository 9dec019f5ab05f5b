/*
 * Produces a device identifier, taking the first source that yields a usable value: the Wi-Fi MAC
 * from WifiManager, then the hardware address of the wlan0 interface, then ANDROID_ID, then a
 * random UUID saved through SpUtils so later calls reuse it. getDeviceId drives the chain.
 * getFormattedMacAddress and getMacAddress supply the MAC step, and isValidMacAddress filters
 * placeholder values at each step.
 */
package ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.evtanix.znkflib.support.log.ZnkfLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Scans every network interface for one named wlan0, in any letter case. The placeholder is
     * returned if no such interface exists, its address is empty, the result is rejected, or
     * enumeration throws.
     */
    public static String getWlanMacAddress() {
        String macSerial = "02:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macAddressBytes = networkInterface.getHardwareAddress();
                if (macAddressBytes != null && macAddressBytes.length != 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : macAddressBytes) {
                        // %02X prints a negative byte as its unsigned value, so every byte gives
                        // two uppercase digits; for example the bytes 0x0A and -1 produce
                        // "0A:FF:".
                        mac.append(String.format("%02X:", b));
                    }
                    if (mac.length() > 0) {
                        // This removes the trailing colon that the loop leaves after the last
                        // byte.
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    if (isValidMacAddress(mac.toString())) {
                        macSerial = mac.toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return macSerial;
    }

    public static String getDeviceId(Context context) {
        String result = "";

        // This value already has its colons turned into dashes, which is why the placeholder check
        // below compares against the dash form.
        String macAddress = getFormattedMacAddress(context);
        // ANDROID_ID is accepted only if it passes the same reject list used for MAC addresses.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // getMacAddress falls back to the 02:00:00:00:00:00 placeholder, which is no device's id.
        if (!TextUtils.isEmpty(macAddress) && !"02-00-00-00-00-00".equals(macAddress)) {
            // 第一优先使用mac地址
            result = macAddress;
            ZnkfLog.d("DeviceUtil", "macAddress = " + macAddress);
        } else if (isValidMacAddress(androidId)) {
            // 第二优先使用androidId
            result = androidId;
            ZnkfLog.d("DeviceUtil", "androidId = " + androidId);
        } else {
            // 第三优先使用UUID
            String uuid = SpUtils.getString(context, "_sp_znkf", "znkf_device_id");
            // A null or empty stored value means no id has been saved yet. The new UUID is stored
            // so that every later call on this install returns the same id.
            if (uuid == null || "".equals(uuid)) {
                result = UUID.randomUUID().toString();
                SpUtils.putString(context, "_sp_znkf", "znkf_device_id", result);
            } else {
                result = uuid;
            }
            ZnkfLog.d("DeviceUtil", "UUIDEquipId = " + result);

        }
        return result;
    }


    // 是否为有效的mac地址
    public static boolean isValidMacAddress(String macAddress) {
        // The check is an exact, case-sensitive match against a fixed list of strings. Anything
        // not on the list counts as valid, including text that is not shaped like a MAC address.
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        if (TextUtils.equals("02:00:00:00:00:00", macAddress)) {
            return false;
        }
        if (TextUtils.equals("null", macAddress)) {
            return false;
        }
        if (TextUtils.equals("ff:ff:ff:ff:ff:ff", macAddress)) {
            return false;
        }
        if (TextUtils.equals("00:00:00:00:00:00", macAddress)) {
            return false;
        }
        if (TextUtils.equals("00000000000", macAddress)) {
            return false;
        }
        if (TextUtils.equals("123456789012345", macAddress)) {
            return false;
        }
        if (TextUtils.equals("012345678901234", macAddress)) {
            return false;
        }
        if (TextUtils.equals("0123456789012345", macAddress)) {
            return false;
        }
        if (TextUtils.equals("123456789abcdef", macAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Example: "0A:1B:2C:3D:4E:5F" becomes "0A-1B-2C-3D-4E-5F". Results are cut to 32 characters,
     * and a null MAC becomes the empty string.
     */
    public static String getFormattedMacAddress(Context context) {
        String macAddress = getMacAddress(context);
        if (macAddress != null) {
            macAddress = macAddress.replaceAll(":", "-");
            if (macAddress.length() > 32) {
                macAddress = macAddress.substring(0, 32);
            }
        } else {
            macAddress = "";
        }
        return macAddress;
    }


    public static String getMacAddress(Context context) {
        String macAddress = "";

        if (context != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = null;
                // Any exception from getConnectionInfo is swallowed and leaves wi null, which
                // sends the lookup to the interface scan below.
                try {
                    wi = wm.getConnectionInfo();
                } catch (Exception e) {

                }

                if (wi != null) {
                    String ma = wi.getMacAddress();
                    if (ma != null) {
                        macAddress = ma;
                    }
                }
            }
        }
        // An empty, missing or rejected WifiManager value falls back to the wlan0 scan, which
        // returns its placeholder when it finds nothing, so the result is never null.
        if (!isValidMacAddress(macAddress)) {
            macAddress = getWlanMacAddress();
        }
        return macAddress;
    }
}
