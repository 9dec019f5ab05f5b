/*
 * Keeps the SDK helper, a context and the Dart channel in final fields, set once at construction,
 * for use when the SDK reports a click on its controls.
 */
package com.example.ww_ali_auth.config;

import android.content.Context;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import io.flutter.plugin.common.MethodChannel;

/** The sign-in page's listener of clicks on the SDK's own controls, with what it needs to answer them. */
public class CustomAuthUIControlClickListener implements AuthUIControlClickListener {
    private final PhoneNumberAuthHelper mAuthHelper;
    private final Context mContext;
    private final MethodChannel mChannel;

    public CustomAuthUIControlClickListener(PhoneNumberAuthHelper authHelper, Context context, MethodChannel channel) {
        mAuthHelper = authHelper;
        mContext = context;
        mChannel = channel;
    }
}
