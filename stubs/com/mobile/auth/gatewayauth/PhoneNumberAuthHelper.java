// Stand-in for the carrier one-click phone-number sign-in SDK (a sign-in service, not rebuilt here):
// only the members the project calls. It shows no page and signs nobody in; it records the listener,
// the page config and the custom views it is given, and how often the page was asked to close.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    private final Context context;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private int quitLoginPageCount;

    public PhoneNumberAuthHelper(Context context) {
        this.context = context;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** Custom views registered by code cannot be added to this stand-in, so there are none to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void quitLoginPage() {
        quitLoginPageCount++;
    }

    /** The SIM's carrier as CMCC, CUCC or CTCC, from its operator code; any other operator code as it is. */
    public String getCurrentCarrierName() {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return operator;
        }
    }

    public AuthUIControlClickListener getUIClickListener() {
        return uiClickListener;
    }

    public List<AuthRegisterXmlConfig> getAuthRegisterXmlConfigs() {
        return xmlConfigs;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    public int getQuitLoginPageCount() {
        return quitLoginPageCount;
    }
}
