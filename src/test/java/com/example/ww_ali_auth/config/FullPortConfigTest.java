/*
 * Checks how FullPortConfig sets up the full-screen auth page on a PhoneNumberAuthHelper, both for
 * sign-in and for binding a phone. configure builds a FullPortConfig from the privacy values in
 * model and applies it. The tests then read the helper's AuthUIConfig and its registered xml view,
 * inflate that view as the SDK would, and click its buttons. The SIM operator, set through the
 * TelephonyManager shadow, decides the carrier text. AuthClient's bind-phone flag decides which
 * page variant is built, and tearDown resets that flag and the client's helper.
 */
package com.example.ww_ali_auth.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.ww_ali_auth.AuthClient;
import com.example.ww_ali_auth.R;
import com.example.ww_ali_auth.model.AuthUIModel;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullPortConfigTest {
    private Activity activity;
    private PhoneNumberAuthHelper helper;
    private AuthUIModel model;

    @Before
    public void setUp() {
        // A fully set-up activity gives the helper a context and lets the shadow capture the
        // activity started by the help button.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new PhoneNumberAuthHelper(activity);
        model = new AuthUIModel();
        model.privacyOneName = "《用户协议》";
        model.privacyOneUrl = "https://127.0.0.1/terms";
        model.privacyTwoName = "《隐私政策》";
        model.privacyTwoUrl = "https://127.0.0.1/privacy";
        model.privacyConnectTexts = "、";
        model.privacyOperatorIndex = 1;
    }

    @After
    public void tearDown() {
        // AuthClient is a singleton, so without this reset one test's bind-phone state and helper
        // would leak into the next.
        AuthClient.getInstance().getAuthModel().setBindPhone(false);
        AuthClient.getInstance().mAuthHelper = null;
    }

    private void configure() {
        // The last argument maps an asset name to its path under flutter_assets.
        new FullPortConfig(activity, helper, new MethodChannel(null, "ww_ali_auth"), name -> "flutter_assets/" + name)
                .configAuthPage(model);
    }

    private void setSimOperator(String operator) {
        // The operator code is read when the custom view's delegate runs, so it can be changed
        // between showCustomView calls.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    /** Inflates the registered custom view and hands it to its delegate, as the SDK does when it shows the page. */
    private View showCustomView(AuthRegisterXmlConfig xml) {
        View view = LayoutInflater.from(activity).inflate(xml.getLayoutId(), null);
        xml.getViewDelegate().onViewCreated(view);
        return view;
    }

    /** The page config takes the model's privacy values; back closes the page and help dials the hotline. */
    @Test
    public void signInPageGetsModelValuesAndItsButtonsWork() {
        setSimOperator("46000");
        configure();

        assertTrue(helper.getUIClickListener() instanceof CustomAuthUIControlClickListener);
        AuthUIConfig ui = helper.getAuthUIConfig();
        assertEquals(Arrays.asList("《用户协议》", "https://127.0.0.1/terms"), ui.get("appPrivacyOne"));
        assertEquals(Arrays.asList("《隐私政策》", "https://127.0.0.1/privacy"), ui.get("appPrivacyTwo"));
        // The model supplies only the first connector; the config adds "和" as the second one.
        assertArrayEquals(new String[]{"、", "和"}, (String[]) ui.get("privacyConectTexts"));
        assertEquals(1, ui.get("privacyOperatorIndex"));
        assertEquals(false, ui.get("switchAccHidden"));
        assertEquals("其他方式登录", ui.get("switchAccText"));
        assertEquals("本机号码一键登录", ui.get("logBtnText"));
        assertEquals("com.example.ww_ali_auth.protocolWeb", ui.get("protocolAction"));
        assertEquals(7, ui.get("screenOrientation"));
        assertEquals(Arrays.asList(String.valueOf(R.anim.slide_left), String.valueOf(R.anim.slide_right)), ui.get("authPageActIn"));
        // Each path must name a drawable in this package; getIdentifier returns 0 when no such
        // drawable exists.
        for (String art : new String[]{"checkedImgPath", "uncheckedImgPath", "pageBackgroundPath", "logBtnBackgroundPath"}) {
            assertNotEquals(art, 0, activity.getResources().getIdentifier((String) ui.get(art), "drawable", activity.getPackageName()));
        }

        assertEquals(1, helper.getAuthRegisterXmlConfigs().size());
        AuthRegisterXmlConfig xml = helper.getAuthRegisterXmlConfigs().get(0);
        assertEquals(R.layout.custom_full_port, xml.getLayoutId());
        View view = showCustomView(xml);
        assertEquals("中国移动提供认证服务", ((TextView) view.findViewById(R.id.tv_carrier_name)).getText().toString());

        view.findViewById(R.id.img_back).performClick();
        // The back image quits the login page through the helper, exactly once per click.
        assertEquals(1, helper.getQuitLoginPageCount());

        view.findViewById(R.id.tv_help).performClick();
        // The help text starts a dial intent for the hotline rather than placing a call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** Binding a phone switches layout, texts and background; a second call replaces the first registration. */
    @Test
    public void bindPhonePageReplacesEarlierRegistration() {
        // The first configure builds the sign-in page; the second runs with the bind flag set, and
        // its registration replaces the first, so one xml config remains.
        setSimOperator("46011");
        configure();
        AuthClient.getInstance().getAuthModel().setBindPhone(true);
        configure();

        AuthUIConfig ui = helper.getAuthUIConfig();
        assertEquals("其他手机号绑定", ui.get("switchAccText"));
        assertEquals("本机号码一键绑定", ui.get("logBtnText"));
        // The bind page sets an empty background path instead of a drawable name.
        assertEquals("", ui.get("pageBackgroundPath"));
        assertEquals(1, helper.getAuthRegisterXmlConfigs().size());
        AuthRegisterXmlConfig xml = helper.getAuthRegisterXmlConfigs().get(0);
        assertEquals(R.layout.custom_full_port_bind, xml.getLayoutId());
        assertEquals("中国电信提供认证服务", ((TextView) showCustomView(xml).findViewById(R.id.tv_carrier_name)).getText().toString());

        // The carrier text is computed each time the view is shown, so changing the operator after
        // registration changes it; an unknown code such as 99999 is shown as the code itself
        // followed by the suffix.
        setSimOperator("46001");
        assertEquals("中国联通提供认证服务", ((TextView) showCustomView(xml).findViewById(R.id.tv_carrier_name)).getText().toString());
        setSimOperator("99999");
        assertEquals("99999提供认证服务", ((TextView) showCustomView(xml).findViewById(R.id.tv_carrier_name)).getText().toString());
    }
}
