/*
 * Handles the H5 screenshot event. It reads image and scene from the JSON payload and rewrites
 * data.image to a resolved path. Then, on the WebView's UI thread, it either saves the image to
 * the album through saveImg or hands the whole payload to the WeChat share service. saveImg checks
 * storage permissions first and, when they are missing, saves only from the granted callback. The
 * scene codes are static fields that one build id remaps, so every instance shares one mapping.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import ui.DisplayUtils;
import ui.ImageSaver;
import ui.PermissionDialogs;
import ui.WebViewCallbackHelper;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.componentbase.ServiceFactory;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.lifecycle.permission.IPermissionResult;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收截图
 * title_share 标题栏微信分享 image（分享图）
 *
 * description 截图处理
 */
public class ReceiveScreenshot extends BaseJavaScriptInterface {

    private static final String DATA = "data";
    private static final String SCENE = "scene";
    private static final String TYPE = "type";
    private static final String IMAGE = "image";
    /**
     * These scene codes are compared with data.scene. They are mutable statics because
     * onEventAction rewrites the first three for one build id. Once rewritten, they stay that way
     * for the rest of the process.
     */
    private static String SAVE_PIC = "1";      //保存到相册
    private static String SESSION = "2";       //朋友
    private static String TIMELINE = "3";      //朋友圈
    private static String ENTERPRISE_WECHAT = "4";          //企业微信

    /**
     * Reads data.image and data.scene from the H5 payload and dispatches on scene to either save
     * to the album or one of the WeChat share targets. A scene that matches none, or a payload
     * without a data object, does nothing.
     */
    @Override
    public void onEventAction(WebView webView, String eventName, String data) {
        super.onEventAction(webView, eventName, data);
        try {
            // A malformed payload throws JSONException here and is only logged, so nothing is
            // saved or shared.
            JSONObject rootJsonObject = new JSONObject(data);
            JSONObject dataJsonObject = rootJsonObject.optJSONObject(DATA);
            if (dataJsonObject == null) {
                return;
            }
            String image = dataJsonObject.optString(IMAGE);
            String scene = dataJsonObject.optString(SCENE);
            String path = DisplayUtils.resolveImagePath(image);
            // The resolved path replaces data.image inside rootJsonObject, so the share calls
            // below receive the path. saveImg instead gets the original image and resolves it
            // again itself.
            dataJsonObject.put(IMAGE, path);
            if (webView != null) {
                // Posting runs the dispatch on the UI thread, where the Activity cast, the share
                // calls and the permission dialog run. A null WebView skips everything.
                webView.post(() -> {
                    // For this qs id the codes become save=3, session=0 and timeline=1. Scene "3"
                    // then saves the image instead of sharing to the timeline, while "4" still
                    // goes to enterprise WeChat.
                    if (webView.getContext().getResources().getString(R.string.znkf_qs_id).equals("examplebroker")) {
                        SAVE_PIC = "3";
                        SESSION = "0";
                        TIMELINE = "1";
                    }
                    // The checks run in order and the first match wins; a scene matching none of
                    // them does nothing.
                    if (SAVE_PIC.equals(scene)) {
                        // 保存截图
                        saveImg(webView, scene, image);

                    } else if (SESSION.equals(scene)) {
                        // 微信分享-会话
                        ServiceFactory.getInstance().getWxShareObject().callWxShareData((Activity) webView.getContext(), rootJsonObject, 0);

                    } else if (TIMELINE.equals(scene)) {
                        // 微信分享-朋友圈
                        ServiceFactory.getInstance().getWxShareObject().callWxShareData((Activity) webView.getContext(), rootJsonObject, 1);

                    } else if (ENTERPRISE_WECHAT.equals(scene)) {
                        // 微信分享-企微
                        ServiceFactory.getInstance().getWxShareObject().callWxShareData((Activity) webView.getContext(), rootJsonObject, 0);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the image and reports the scene back to H5 through notifyImageSaved. This happens at
     * once when both storage permissions are held, or later from the granted callback.
     */
    private void saveImg(WebView webView, String scene, String image) {
        Context ctx = webView.getContext();
        boolean granted = PermissionManager.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionManager.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (granted) {
            ImageSaver.saveImage((Activity) webView.getContext(), DisplayUtils.resolveImagePath(image));
            WebViewCallbackHelper.notifyImageSaved(webView, scene);
        } else {
            PermissionManager.requestPrivacyPermission(
                ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "授权通知",
                ctx.getString(R.string.znkf_permission_dialog_external_storage),
                new IPermissionResult() {
                    @Override
                    public void granted() {
                        ImageSaver.saveImage((Activity) webView.getContext(),
                                DisplayUtils.resolveImagePath(image));
                        WebViewCallbackHelper.notifyImageSaved(webView, scene);
                    }

                    @Override
                    public void deny(boolean permanently) {
                        // A non-permanent denial does nothing, so the next save event asks again.
                        // A permanent denial shows a two-button dialog whose text is the storage
                        // tip formatted with the app name.
                        if (permanently) {
                            final Dialog dialog = PermissionDialogs.createTwoButtonDialog(ctx, "温馨提示",
                                    String.format(ctx.getResources().getString(R.string.znkf_permission_tip_storage), AppConfig.getInstance().getAppName()),
                                    "取消", "去设置", false);
                            Button cancel = dialog.findViewById(R.id.cancel_btn);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            Button btn = dialog.findViewById(R.id.ok_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DisplayUtils.openAppSettings(ctx);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            );
        }
    }

}
