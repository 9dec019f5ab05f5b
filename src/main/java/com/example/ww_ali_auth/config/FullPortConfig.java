/*
 * Configures the full-screen portrait page for one-tap phone-number login shown by the gateway
 * auth helper. configAuthPage reads the Flutter-supplied AuthUIModel and uses a default for each
 * null field. It then registers a click listener, installs a custom XML layout with back,
 * carrier-name and help views, and finally sets the page's AuthUIConfig. The layout, button text
 * and switch text change between a login variant and a bind-phone variant, chosen by the bindPhone
 * flag of the shared AuthClient auth model. The activity, context, helper, channel and Flutter
 * assets used here are fields of BaseUIConfig, which receives the constructor arguments.
 */
package com.example.ww_ali_auth.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.example.ww_ali_auth.AuthClient;
import com.example.ww_ali_auth.R;
import com.example.ww_ali_auth.model.AuthUIModel;
import com.example.ww_ali_auth.model.CustomViewBlock;
import com.example.ww_ali_auth.utils.Constant;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Portrait variant of BaseUIConfig; all its page setup happens in configAuthPage.
 */
public class FullPortConfig  extends BaseUIConfig {
    
    /**
     * Passes every dependency to BaseUIConfig, which holds them for configAuthPage.
     */
    public FullPortConfig(Activity activity, PhoneNumberAuthHelper mAuthHelper, MethodChannel channel, FlutterPlugin.FlutterAssets flutterAssets) {
        super(activity, mAuthHelper, channel, flutterAssets);
    }

    /**
     * Builds and applies the whole auth page from authUIModel; each of its settings is re-applied
     * on every call.
     */
    @Override
    public void configAuthPage(AuthUIModel authUIModel) {
        // The click listener is built from the helper, context and channel so UI control events
        // can be reported through the method channel, and it is registered before the page is
        // configured.
        CustomAuthUIControlClickListener listener = new CustomAuthUIControlClickListener(mAuthHelper, mContext, mChannel);
        mAuthHelper.setUIClickListener(listener);
        // Android 8.0 (API 26) throws when a translucent activity requests a fixed orientation, so
        // on that release the page follows the activity behind it; every other release uses sensor
        // portrait.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        updateScreenSize(screenOrientation);

        String protocolWeb = "com.example.ww_ali_auth.protocolWeb";

        String appName = Constant.getAppName(mContext);
        //----------------------客户端背景设置----------------------
        int   color_bg = mActivity.getResources().getColor(R.color.white);
        ColorDrawable colorDrawable = null;
        //----------------------客户端背景设置----------------------

        //----------------------logo控件----------------------
        Boolean logoIsHidden = authUIModel.logoIsHidden;
        // 未指定时不加载logo图片
        boolean isLogoHidden = logoIsHidden!=null?logoIsHidden:true;
        // The logo is skipped unless logoIsHidden is explicitly false, because a null flag
        // defaults to hidden.
        if (!isLogoHidden) {
            try {
                // Resolves the Flutter asset key to a packaged path; any failure is only printed
                // and setup continues.
                String imagePath = mFlutterAssets.getAssetFilePathByName(authUIModel.logoImage);
            } catch (Exception e) {
                e.printStackTrace();
                
            }
        }
        Double width_logoDouble = authUIModel.logoWidth;
        // Each size or offset field falls back to a Constant default when the model leaves it
        // null.
        double width_logo =width_logoDouble==null?Constant.kLogoSize:width_logoDouble.doubleValue();
        Double y_logoDouble = authUIModel.logoFrameOffsetY;
        double y_logo = y_logoDouble==null?Constant.kLogoOffset:y_logoDouble.doubleValue();
        //----------------------logo控件----------------------

        //----------------------slogan控件----------------------
        Boolean sloganIsHidden = authUIModel.sloganIsHidden;
        boolean isSloganHidden = sloganIsHidden!=null?sloganIsHidden:false;
        String sloganTextColorString = authUIModel.sloganTextColor;
        int sloganTextColor = Color.TRANSPARENT;
        // Color.parseColor throws IllegalArgumentException for a malformed string, and unlike the
        // background color this call is not guarded, so a bad sloganTextColor aborts
        // configAuthPage.
        sloganTextColor = sloganTextColorString==null?mActivity.getResources().getColor(R.color.deepGrey):Color.parseColor(sloganTextColorString);
        Double y_sloganDouble = authUIModel.sloganFrameOffsetY;
        double offsetY_sloganOffsetY = y_sloganDouble==null?Constant.kPadding:y_sloganDouble.doubleValue();
        Integer font_sloganInteger = authUIModel.sloganTextSize;
        int font_slogan = font_sloganInteger==null?Constant.Font_24:font_sloganInteger.intValue();
        //----------------------slogan控件----------------------
        
        //----------------------手机号码----------------------
        Integer numberFNSizeInteger = authUIModel.numberFontSize;
        int numberFNSize = numberFNSizeInteger==null?Constant.Font_20:numberFNSizeInteger.intValue();
        String numberColorString = authUIModel.numberColor;
        if(numberColorString == null){
            // With no numberColor the string "#FF4081" is parsed, giving opaque 0xFFFF4081.
            numberColorString = "#FF4081";
        }
        int numberColor = Color.parseColor(numberColorString);
        Double y_phoneDouble = authUIModel.numberFrameOffsetY;
        // The default phone offset is the 24-point font constant plus the standard padding.
        double offsetY_phone= y_phoneDouble == null? Constant.Font_24+Constant.kPadding:y_phoneDouble.doubleValue();
        //----------------------手机号码----------------------
        
        //----------------------登录按钮----------------------
        Double y_loginBtnY = authUIModel.loginBtnFrameOffsetY;
        // Defaults when the model is null: offset 30, width 234, height 36.
        double offsetY_loginBtnY = y_loginBtnY != null ? y_loginBtnY.doubleValue() : 30;
        Double width_loginBtnW = authUIModel.loginBtnWidth;
        double width_loginBtn = width_loginBtnW != null ? width_loginBtnW.doubleValue() : 234;
        Double  height_loginBtnH = authUIModel.loginBtnHeight;
        double height_loginBtn =height_loginBtnH!=null?height_loginBtnH.doubleValue():36;
        
        String loginBtnNormalImage = authUIModel.loginBtnNormalImage;
        if(loginBtnNormalImage != null){
            try {
                String imagePath = mFlutterAssets.getAssetFilePathByName(loginBtnNormalImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //----------------------登录按钮----------------------

        //----------------------切换到其他号码登陆----------------------
        Boolean changeBtnIsHiddenBool = authUIModel.changeBtnIsHidden;
        boolean changeBtnIsHidden = changeBtnIsHiddenBool!=null?changeBtnIsHiddenBool:false;
        Double changeBtnY = authUIModel.changeBtnFrameOffsetY;
        double offsetYChangeBtn =      changeBtnY == null ? Constant.kPadding : changeBtnY.doubleValue();
        //----------------------切换到其他号码登陆----------------------

        //----------------------隐私条款栏----------------------
        Double privacyY = authUIModel.privacyFrameOffsetY;
        // The model's offset is negated, so a privacyFrameOffsetY of 20 becomes a margin of -20;
        // null gives 0.
        double privacyMarginBottom = privacyY==null?0: -(privacyY.doubleValue());
        //checkbox
        Boolean checkBoxIsHiddenBool = authUIModel.checkBoxIsHidden;
        boolean checkBoxIsHidden = checkBoxIsHiddenBool!=null?checkBoxIsHiddenBool :false;
        //----------------------隐私条款栏----------------------
        
       
        //----------------------- 背景 -----------------------

        if(authUIModel.backgroundColor != null){
            try {
                // A malformed backgroundColor is caught here and colorDrawable stays null.
                colorDrawable = new ColorDrawable(Color.parseColor(authUIModel.backgroundColor));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(authUIModel.backgroundImage != null){
            try {
                String imagePath = mFlutterAssets.getAssetFilePathByName(authUIModel.backgroundImage);
                System.out.println(imagePath);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        //自定义view
        if (authUIModel.customViewBlockList != null) {
            // The custom view blocks are handed to the inherited buildCustomView only when the
            // list is present.
            buildCustomView(authUIModel.customViewBlockList);
        }

        // Previously registered XML and view configs are removed first so that repeated calls do
        // not stack extra layouts on the page.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        // bindPhone is unboxed in the ternaries below, so the auth model must hold a non-null
        // value or a NullPointerException follows.
        Boolean bindPhone = AuthClient.getInstance().getAuthModel().getBindPhone();
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(bindPhone?R.layout.custom_full_port_bind:R.layout.custom_full_port, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        View  backBtn = view.findViewById(R.id.img_back);
                        backBtn.setOnClickListener(v -> {
                            // Back closes the login page through the helper instead of finishing
                            // the activity.
                            mAuthHelper.quitLoginPage();
                        });
                        // Read from the singleton's helper. A switch on a null String throws, so a
                        // carrier name must be available when the view is created.
                        String currentCarrierName = AuthClient.getInstance().mAuthHelper.getCurrentCarrierName();
                        switch (currentCarrierName) {
                            case "CMCC":
                                // The three known operator codes map to Chinese names, and any
                                // other value is shown as returned; for example "CMCC" yields
                                // "中国移动提供认证服务".
                                currentCarrierName = "中国移动";
                                break;
                            case "CTCC":
                                currentCarrierName = "中国电信";
                                break;
                            case "CUCC":
                                currentCarrierName = "中国联通";
                                break;
                            default:
                                break;
                        }
                        TextView tv_carrier_name = view.findViewById(R.id.tv_carrier_name);
                        tv_carrier_name.setText(currentCarrierName+"提供认证服务");
                        View tv_help = view.findViewById(R.id.tv_help);
                        tv_help.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call, so it needs no CALL_PHONE permission.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:4000000000"));//跳转到拨号界面，同时传递电话号码
                                mActivity.startActivity(callIntent);
                                
                            }
                        });
                    }
                })
                .build()
            );
        // Most fixed sizes and offsets below are literals rather than the model values derived
        // above. The two connect texts join the privacy links, checkbox images and button
        // backgrounds are named by drawable resource name, and the entry animations are passed as
        // resource ids turned into strings. In the bind variant the background path is empty. The
        // privacy state starts unchecked and the confirmation alert is enabled.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
        //协议字体
        .setAppPrivacyOne(authUIModel.privacyOneName, authUIModel.privacyOneUrl)
        .setAppPrivacyTwo(authUIModel.privacyTwoName, authUIModel.privacyTwoUrl)  //协议2
        .setAppPrivacyColor(Color.parseColor("#FF333333") ,Color.parseColor("#FF76B1F0"))//协议1+协议2颜色、授权页协议文本颜色
        .setPrivacyOffsetY(500)
        .setVendorPrivacyPrefix("")
        .setVendorPrivacySuffix("")
        .setPrivacyConectTexts(new String[]{authUIModel.privacyConnectTexts,"和"})
        .setPrivacyTextSize(12)
        .setPrivacyEnd("，未注册绑定的手机号验证成功后将自动注册。")
        
        //勾选未勾选
        .setPrivacyOperatorIndex(authUIModel.privacyOperatorIndex) //运营商协议位置
        .setPrivacyState(false)  //默认是否勾选
        .setCheckboxHidden(false)
        .setCheckedImgPath("icon_check")
        .setUncheckedImgPath("icon_uncheck")
        .setLogBtnToastHidden(true)

        //导航栏Nav
        .setNavHidden(true)

        //logo
        .setLogoHidden(true)//隐藏logo、默认false
        
        //Slogan
        .setSloganHidden(true)
        //切换登录方式
        .setSwitchAccHidden(false)
        .setSwitchAccText(bindPhone?"其他手机号绑定":"其他方式登录")
        .setSwitchOffsetY(385)

        //状态栏
        .setLightColor(true)
        .setStatusBarColor(Color.TRANSPARENT)//延长至软件顶部
        .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        //服务条款页面

        .setWebViewStatusBarColor(Color.TRANSPARENT)
        .setWebNavTextSizeDp(20)
        .setWebNavColor(Color.parseColor("#FFEA2303"))
        .setProtocolAction(protocolWeb)
        
        //手机号码
        .setNumberSizeDp(24)
        .setNumberColor(Color.BLACK)
        .setNumFieldOffsetY(260)
          //进入授权登录页动画
        .setAuthPageActIn( String.valueOf(R.anim.slide_left), String.valueOf(R.anim.slide_right))

        
        
        //背景图
        .setPageBackgroundPath(bindPhone?"":"page_background")

        //登录按钮
        .setLogBtnText(bindPhone?"本机号码一键绑定":"本机号码一键登录")
        .setLogBtnTextColor(Color.WHITE)
        .setLogBtnHeight(44)
        .setLogBtnOffsetY(330)
        .setLogBtnBackgroundPath("login_btn_bg")
        .setLogBtnMarginLeftAndRight(20)

        //横竖屏适配
        .setScreenOrientation(screenOrientation)
        //协议确认弹窗
        .setPrivacyAlertIsNeedShow(true)
        //不显示弹窗关闭按钮
        .setPrivacyAlertCloseBtnShow(false)
        .setPrivacyAlertWidth(320)
        .setPrivacyAlertHeight(215)
        //分别设置title,协议内容和登录按钮的字体大小
        .setPrivacyAlertTitleTextSize(16)
        .setPrivacyAlertContentTextSize(15)
        .setPrivacyAlertContentVerticalMargin(15)
        .setPrivacyAlertContentHorizontalMargin(20)
        .setPrivacyAlertBtnTextSize(15)
        .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})
        .setPrivacyAlertBtnBackgroundImgPath("login_btn_bg")
        .setPrivacyAlertBtnTextColor(Color.WHITE)
        .setPrivacyAlertBtnWidth(100)
        .setPrivacyAlertBtnHeigth(45)
        .create()
        );
    }

}
