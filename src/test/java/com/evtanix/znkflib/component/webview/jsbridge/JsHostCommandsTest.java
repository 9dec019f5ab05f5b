/*
 * Checks page commands answered by the host app, the device or the SDK itself, using a config
 * whose two host listeners record every call. The data listener also keeps its DataCall, so a test
 * can answer later and check the delayed reply. reply() parses the bridge's reply script and
 * checks its callback id is the "cb1" BridgeTestPage always uses. The WeChat share object lives on
 * the ServiceFactory singleton and is cleared after each test.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.evtanix.componentbase.ServiceFactory;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;

import init.SingleProcessSdkInit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Page commands served by the host app or the device: client data, WeChat, clipboard, jumps,
 * the shake switch, screenshots.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHostCommandsTest {

    private BridgeTestPage page;
    /**
     * Host calls prefixed "data" or "jump", so one list shows which listener was called and in
     * what order.
     */
    private final List<String> hostCalls = new ArrayList<>();
    /**
     * Holds the last DataCall so the reply to the page can be sent only when the test chooses.
     */
    private IClientCallBack.DataCall pendingAnswer;

    @Before
    public void setUp() {
        ZnkfConfig config = new ZnkfConfig().setAppName("测试")
                .setClientCallBackListener((context, json, dataCall) -> {
                    hostCalls.add("data " + json);
                    pendingAnswer = dataCall;
                })
                .setZnkfCallBackListener((context, extraJson) -> hostCalls.add("jump " + extraJson));
        // The application context is used here, while commands later run against the page's
        // Activity.
        new SingleProcessSdkInit().init(RuntimeEnvironment.getApplication(), config, true);
        page = new BridgeTestPage();
    }

    @After
    public void tearDown() {
        page.close();
        // ServiceFactory is a singleton, so a share object left set would leak into later tests.
        ServiceFactory.getInstance().setWxShareObject(null);
    }

    /**
     * Fails on any last script that is not a bridge reply, and on a reply to another callback.
     */
    private JSONObject reply() throws Exception {
        String script = page.lastScript();
        String prefix = "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('";
        assertTrue(script, script.startsWith(prefix));
        // Undo the bridge's escaping for a single-quoted JS string.
        String json = script.substring(prefix.length(), script.length() - 2)
                .replace("\\\"", "\"").replace("\\'", "'").replace("\\\\", "\\");
        JSONObject message = new JSONObject(json);
        assertEquals("cb1", message.getString("responseId"));
        return message;
    }

    @Test
    public void getClientDataAnswersTheDeviceIdItselfAndAsksTheHostForTheRest() throws Exception {
        // func_code "1003" is answered by the SDK itself with a non-empty id, and the host is
        // never asked.
        page.send("getClientData", "{\"func_code\":\"1003\"}");
        JSONObject idReply = reply().getJSONObject("responseData");
        assertEquals("1003", idReply.getString("func_code"));
        assertFalse(idReply.getJSONObject("data").getString("id").isEmpty());
        assertTrue(hostCalls.isEmpty());

        // Other codes go to the host with the page's data unchanged.
        page.send("getClientData", "{\"func_code\":\"1001\"}");
        assertEquals(List.of("data {\"func_code\":\"1001\"}"), hostCalls);
        // The page gets no reply until the host answers; that answer becomes the data, wrapped
        // with the same func_code.
        pendingAnswer.call("{\"userid\":\"u8\"}");
        JSONObject hostReply = reply().getJSONObject("responseData");
        assertEquals("1001", hostReply.getString("func_code"));
        assertEquals("u8", hostReply.getJSONObject("data").getString("userid"));
    }

    @Test
    public void getWxInstalledKeyTellsWhetherWeChatIsThere() throws Exception {
        page.send("getWxInstalledKey", "{}");
        // With no such package installed the answer is the string "0".
        assertEquals("0", reply().getJSONObject("responseData").getString("isWxInstalled"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with that name on the shadow package manager turns the answer into
        // "1".
        shadowOf(page.activity.getPackageManager()).installPackage(weChat);
        page.send("getWxInstalledKey", "{}");
        assertEquals("1", reply().getJSONObject("responseData").getString("isWxInstalled"));
    }

    @Test
    public void openClientSpecificPageHandsTheRequestToTheHost() {
        page.send("openClientSpecificPage", "{\"page\":\"account\"}");
        // The page's data is handed to the jump listener as the whole JSON.
        assertEquals(List.of("jump {\"page\":\"account\"}"), hostCalls);
    }

    @Test
    public void openShakeSwitchesShakingOnAndOff() {
        page.send("openShake", "{\"isShake\":false}");
        assertFalse(AppConfig.getInstance().isRockSwitchOn());
        page.send("openShake", "{\"isShake\":true}");
        assertTrue(AppConfig.getInstance().isRockSwitchOn());
    }

    @Test
    public void receiveCopyContentPutsTheTextOnTheClipboard() {
        page.send("receiveCopyContent", "{\"content\":\"复制我\"}");
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * JUnit builds a new instance for each test, so this list starts empty in both share tests.
     */
    private final List<String> shares = new ArrayList<>();

    @Test
    public void receiveWxShareDataSharesToTheSceneThePageChose() {
        ServiceFactory.getInstance().setWxShareObject((activity, json, scene) -> shares.add(scene + " " + json.optString("title")));
        // The scene number is passed through unchanged, 1 here.
        page.send("receiveWxShareData", "{\"title\":\"标题\",\"scene\":1}");
        assertEquals(List.of("1 标题"), shares);
    }

    @Test
    public void receiveScreenshotSharesToChatsAndMoments() {
        ServiceFactory.getInstance().setWxShareObject((activity, json, scene) ->
                shares.add(scene + " " + json.optJSONObject("data").optString("image")));
        page.send("receiveScreenshot", "{\"data\":{\"image\":\"https://img.test/s.png\",\"scene\":\"2\"}}");
        page.send("receiveScreenshot", "{\"data\":{\"image\":\"https://img.test/s.png\",\"scene\":\"3\"}}");
        // Without the data object nothing is shared.
        page.send("receiveScreenshot", "{\"image\":\"https://img.test/s.png\",\"scene\":\"2\"}");
        // Scene "2" is shared to scene 0 and "3" to scene 1; the third command, lacking the data
        // object, shares nothing.
        assertEquals(List.of("0 https://img.test/s.png", "1 https://img.test/s.png"), shares);
    }

    @Test
    public void receiveScreenshotSavesTheImageToTheGalleryAndTellsThePage() throws Exception {
        // Storage permissions are granted up front so the save runs without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String png = android.util.Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, android.util.Base64.NO_WRAP);
        // An image given as a base64 data URI is decoded and saved instead of shared.
        page.send("receiveScreenshot", "{\"data\":{\"image\":\"data:image/png;base64," + png + "\",\"scene\":\"1\"}}");

        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(page.activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The page is told about the save in a bridge call whose text contains "imageSaved".
        assertTrue(page.lastScript(), page.lastScript().contains("imageSaved"));
    }

    @Test
    public void aScreenshotSaveRefusedForGoodOffersTheAppSettings() {
        // A path with no storage permission granted makes PermissionManager add its request
        // fragment under FRAGMENT_TAG.
        page.send("receiveScreenshot", "{\"data\":{\"image\":\"/sdcard/s.png\",\"scene\":\"1\"}}");
        PermissionManager.RequestFragment request = (PermissionManager.RequestFragment)
                page.activity.getFragmentManager().findFragmentByTag(PermissionManager.FRAGMENT_TAG);
        // The denial is fed into the fragment as the system would deliver it.
        request.onRequestPermissionsResult(PermissionManager.RequestFragment.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The tip dialog's OK button opens this app's details page in system settings.
        tip.findViewById(R.id.ok_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(page.activity).getNextStartedActivity().getAction());
        // After the denial nothing is inserted.
        assertTrue(shadowOf(page.activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
