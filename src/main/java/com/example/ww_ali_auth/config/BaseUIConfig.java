/*
 * Holds shared state for the sign-in page configurators. The constructor stores the activity, its
 * application context, the SDK helper, the channel and the assets, and also publishes the helper
 * on the AuthClient singleton. Subclasses implement configAuthPage, and updateScreenSize fills the
 * two dp size fields for them.
 */
package com.example.ww_ali_auth.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.example.ww_ali_auth.AuthClient;
import com.example.ww_ali_auth.model.AuthUIModel;
import com.example.ww_ali_auth.model.CustomViewBlock;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/** What every sign-in page layout holds: the activity, the SDK helper, the Dart channel and the assets. */
public abstract class BaseUIConfig {
    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected MethodChannel mChannel;
    protected FlutterPlugin.FlutterAssets mFlutterAssets;
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper, MethodChannel channel, FlutterPlugin.FlutterAssets flutterAssets) {
        mActivity = activity;
        // The application context is kept beside the activity and stays valid after the activity
        // is destroyed.
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
        // The page's custom views read the carrier through the sign-in client's helper.
        AuthClient.getInstance().mAuthHelper = authHelper;
        mChannel = channel;
        mFlutterAssets = flutterAssets;
    }

    public abstract void configAuthPage(AuthUIModel authUIModel);

    /** The page size in dp for the given screen orientation: portrait ones put the short side across. */
    protected void updateScreenSize(int authPageScreenOrientation) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Converts pixels to dp and rounds; for example, 1080 px at density 2.75 gives 393 dp.
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        boolean portrait = authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || authPageScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Portrait takes the shorter side as the width whatever the current rotation, so a
        // landscape reading of 851x393 dp becomes 393 wide and 851 high. Any other orientation
        // keeps the metrics as read.
        mScreenWidthDp = portrait ? Math.min(width, height) : width;
        mScreenHeightDp = portrait ? Math.max(width, height) : height;
    }

    /**
     * The blocks carry nothing this code reads, and a view registered here would be dropped by the
     * removeAuthRegisterViewConfig() that configAuthPage calls next, so no view is built.
     */
    protected void buildCustomView(List<CustomViewBlock> customViewBlocks) {
    }
}
