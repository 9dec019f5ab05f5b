/*
 * Hosts the customer-service view in a full-screen activity. It takes the EntranceInfo from Intent
 * extras, or from saved state, and stores it in AppConfig. It keeps that EntranceInfo across
 * recreation by saving it in onSaveInstanceState. It also registers itself with the view and with
 * AppConfig, so the view can ask it to fit system windows or close. The back key is routed to the
 * view's own navigation instead of finishing the activity directly.
 */
package com.evtanix.znkflib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtanix.znkflib.component.BaseZnkfView;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.view.ZnkfRootRelativeLayout;

import config.AppConfig;
import config.FitWindowCallback;
import core.ZnkfHost;

public class ZnkfActivity extends Activity implements IGoBackListener, FitWindowCallback, ZnkfHost {

    private boolean isFitSystemWindow = false;
    private BaseZnkfView mZnkfView;
    private ZnkfRootRelativeLayout contentMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent is read first, so a saved EntranceInfo, when present, replaces the one from
        // the Intent.
        dealIntent();
        if (savedInstanceState != null
                && savedInstanceState.getParcelable(EntranceInfo.ENTRANCE_INFO) != null) {
            AppConfig.getInstance().setEntranceInfo(savedInstanceState.getParcelable(EntranceInfo.ENTRANCE_INFO));
        }
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.znkf_activity);
        initStatusBar();
        initView();
        initZnkf();
    }

    private void dealIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras lack the key, this stores null in AppConfig.
            EntranceInfo entranceInfo = (EntranceInfo) bundle.get(EntranceInfo.ENTRANCE_INFO);
            AppConfig.getInstance().setEntranceInfo(entranceInfo);
        }
    }

    private void initStatusBar() {
        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
        // take effect. The light-status-bar flag draws dark icons on the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.znkf_status_bar_bg));
    }

    private void initView() {
        contentMain = findViewById(R.id.content_main);
        mZnkfView = findViewById(R.id.znkfview);
    }

    private void initZnkf() {
        mZnkfView.setGoBackListener(this);
        mZnkfView.setFitSystemWindowCallBack(this);
        // From here on, AppConfig holds a reference to this activity as the host.
        AppConfig.getInstance().setZnkfHost(this);
    }

    @Override
    public void onDestroy() {
        // Undoes the fitsSystemWindows that setFitSystemWindow turned on, and only if it was
        // turned on.
        if (isFitSystemWindow) {
            contentMain.setFitsSystemWindows(false);
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getParcelable(EntranceInfo.ENTRANCE_INFO) != null) {
            AppConfig.getInstance().setEntranceInfo(savedInstanceState.getParcelable(EntranceInfo.ENTRANCE_INFO));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current EntranceInfo so that onCreate or onRestoreInstanceState can put it
        // back into AppConfig after the activity is recreated.
        outState.putParcelable(EntranceInfo.ENTRANCE_INFO, AppConfig.getInstance().getEntranceInfo());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and always consumed, so the default behaviour, which finishes
        // the activity, never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallow the back key while the input bar is active
            if (BaseInputBar.isInputActive) {
                return true;
            }
            // Navigation is left to the view.
            mZnkfView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setFitSystemWindow() {
        isFitSystemWindow = true;
        contentMain.setFitsSystemWindows(true);
    }

    public void closeView() {
        finish();
    }

    @Override
    public void gobackAction() {
        finish();
    }
}
