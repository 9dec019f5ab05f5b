/*
 * Builds and runs a customer-service chat panel: a title bar at the top, two input bars stacked at
 * the bottom, a web area between them with bottom tags, a suggestion list and an offline page, and
 * a voice overlay. The constructor runs initManagers to set up config, speech, the data handle and
 * Activity lifecycle observation. onFinishInflate then runs initViews, which creates the children
 * and loads the entrance URL into the first WebView. While the view is attached, it is registered
 * on VoiceAssistantBus, and its @VSubscribe methods react to input, title-bar, popup and data
 * events by toggling visibility or calling the page through WebViewCallbackHelper. Links from the
 * page and from shortcut entries are routed by prefix to a client jump callback, a second WebView
 * page, or back to the WebView, and onDestroy releases WebViews, speech, thread pools and shared
 * singletons.
 */
package com.evtanix.znkflib.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.IClientCallBack;
import com.evtanix.znkflib.IGoBackListener;
import com.evtanix.znkflib.IZnkfCallBackListener;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.RockManager;
import com.evtanix.znkflib.component.bottomtag.BaseBottomTagList;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.component.lenovo.BaseLenovoList;
import com.evtanix.znkflib.component.record.BaseVoiceLayout;
import com.evtanix.znkflib.component.shortcut.EntryPopup;
import com.evtanix.znkflib.component.title.BaseTitleBar;
import com.evtanix.znkflib.component.title.TitleBar;
import com.evtanix.znkflib.component.webview.SecondWebViewLayout;
import com.evtanix.znkflib.component.webview.jsbridge.ShowSDKInputRecommend;
import com.evtanix.znkflib.proc.SdkService;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.imageloader.api.Vango;
import com.evtanix.znkflib.support.lifecycle.LifecycleDetector;
import com.evtanix.znkflib.support.lifecycle.LifecycleListener;
import com.evtanix.znkflib.support.log.LogWindowService;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.GlobalHandler;
import com.evtanix.znkflib.support.network.ThreadPools;
import com.evtanix.znkflib.util.NeedClearSingleton;

import annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.question.ui.MyQuestionPopup;
import app.question.ui.NotUnderstandPopup;
import app.question.ui.QuestionPopup;

import config.AppConfig;
import config.FitWindowCallback;

import event.BackEvent;
import event.BooleanEvent;
import event.ChangeToSocketEvent;
import event.ContentChangeEvent;
import event.EntrySelectedEvent;
import event.JsAlertEvent;
import event.LenovoEvent;
import event.PageFinishedEvent;
import event.QuestionListChangedEvent;
import event.QuestionListEvent;
import event.RecommendTagEvent;
import event.SensitiveFilterEvent;
import event.ShortcutsEvent;
import event.TagClickEvent;
import event.TitleBackgroundEvent;
import event.VoiceQuestionEvent;

import voice.DebugModeHelper;
import voice.SpeechSynthesizerFactory;
import voice.VoiceRecognizer;

import net.ZnkfDataHandle;

import model.BottomTag;
import model.QuestionData;
import model.SensitiveFilterResult;
import model.ShortcutEntry;

import org.json.JSONException;
import org.json.JSONObject;

import secondary.SecondaryPopup;
import secondary.SecondaryPopupBase;

import setting.SettingPopup;
import setting.SettingPopupBase;

import upload.UploadPopup;

import helper.StatusBarHelper;
import ui.DisplayUtils;
import ui.SpUtils;
import ui.WebViewCallbackHelper;

import popup.BasePopupWindow;

import control.ErrorHandler;
import download.DownloadManager;

/**
 * @desc 智能客服 ZnkfView 组件
 */
public abstract class BaseZnkfView extends RelativeLayout implements LifecycleListener {

    public static final String TAG = "ZnkfView";

    /**
     * The constructor context, cast to Activity throughout the class, so the view must be created
     * with an Activity context or those casts throw ClassCastException.
     */
    public Context context;

    public BaseVoiceLayout voiceLayout;

    public BaseTitleBar titleBar;

    public BaseInputBar inputBar;

    /**
     * Shown instead of inputBar whenever BaseInputBar.isVoiceActive is true; both bars share the
     * same FrameLayout at the bottom, and the show and hide helpers pick one of them by that
     * static flag.
     */
    public BaseInputBar manualInputBar;

    public BaseLenovoList lenovoList;

    public BaseBottomTagList bottomTagList;

    public SecondaryPopupBase secondaryPopup;

    public SecondWebViewLayout webViewLayout;

    public UploadPopup uploadHelper;

    public SettingPopupBase settingPopup;

    public BasePopupWindow shortcutHelper;

    public NotUnderstandPopup notUnderstandPopup;

    public ZnkfDataHandle sessionManager;

    public VoiceRecognizer voiceManager;

    /**
     * A MyQuestionPopup created in initThirdPopup and shown by callQuestionData with the question
     * list from a QuestionListEvent.
     */
    public QuestionPopup thirdPopup;

    public LayoutInflater layoutInflater;

    public InputMethodManager inputMethodManager;

    public IGoBackListener goBackListener;

    /**
     * activeTags is the list the bottom tag bar currently shows and the list handed to
     * secondaryPopup; defaultTags holds the first recommended list and is restored when the reset
     * label is tapped. Both are assigned by reference, not copied.
     */
    public List<BottomTag> activeTags = new ArrayList<>();
    public List<BottomTag> defaultTags = new ArrayList<>();
    public boolean isFirstRecommend = true;

    public AppConfig configManager;

    /**
     * Read in initManagers and compared with the trimmed input text in requestLenovoContent, where
     * a match switches on debug mode.
     */
    public String debugCode = "";

    /**
     * Replaced by each ShortcutsEvent; if it is still empty when the entry popup opens, onClickUp
     * fills it from the data handle's cache.
     */
    public List<ShortcutEntry> shortcutList = new ArrayList<>();
    public View noNetworkView;

    public FitWindowCallback fitWindowCallback;

    /**
     * Set by the input_lose_focus event; while it is true, late LenovoEvent results are dropped so
     * the list stays hidden, and it is cleared when new non-empty input arrives.
     */
    public boolean inputLostFocus = false;

    /**
     * Set by refreshWebUrl when the entrance info has no user; then each PageFinishedEvent asks
     * the page for the user id, and the JsAlertEvent reply clears the flag.
     */
    public boolean needUserId = false;

    /**
     * The reported value meaning a tag's click has not been sent for statistics yet.
     */
    public static final String DEFAULT_FLAG = "0";

    /**
     * Read from resources in initManagers; specific values change the second-page title, the back
     * behaviour and when suggestion queries run.
     */
    public String qsId;

    public BaseZnkfView(Context context) {
        this(context, null);
    }

    public BaseZnkfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. initManagers runs before inflation finishes, so configManager,
     * voiceManager and sessionManager already exist when initViews later calls refreshWebUrl and
     * initVoiceLayout.
     */
    public BaseZnkfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initManagers();
    }



    /**
     * All four dismiss handlers undo the DisplayUtils.onPopupShow call made when their popup
     * opened.
     */
    private void onNotUnderstandDismiss() {
        DisplayUtils.onPopupDismiss((Activity) context);
    }

    private void onThirdPopupDismiss() {
        DisplayUtils.onPopupDismiss((Activity) context);
    }

    private void onSecondaryPopupDismiss() {
        DisplayUtils.onPopupDismiss((Activity) context);
    }

    private void onSettingPopupDismiss() {
        DisplayUtils.onPopupDismiss((Activity) context);
    }

    /**
     * 初始化知能客服快捷键列表Popup
     */
    public void initShortcutHelper() {
        // shortcutHelper is typed as BasePopupWindow; onClickUp drives it through updateEntries
        // and setVisible.
        shortcutHelper = new EntryPopup(this);
    }

    /**
     * status comes from the first WebView's load status listener; only 0 (page) and 1 (no network)
     * change anything, and other values are ignored.
     */
    private void onLoadStatusChanged(int status) {
        // 0 显示网页，1 显示无网络页面
        if (status == 0) {
            showInputAndTags();
            this.noNetworkView.setVisibility(GONE);
            webViewLayout.getFirstWebView().setVisibility(VISIBLE);
        } else if (status == 1) {
            hideInputAndTags();
            this.noNetworkView.setVisibility(VISIBLE);
            webViewLayout.getFirstWebView().setVisibility(GONE);
        }
    }

    /**
     * The clicked retry button is passed in but not used. The method undoes status 1 and reloads
     * the first WebView.
     */
    private void retryLoad(View view) {
        this.noNetworkView.setVisibility(GONE);
        webViewLayout.getFirstWebView().setVisibility(VISIBLE);
        webViewLayout.getFirstWebView().reload();
        showInputAndTags();
    }

    private boolean handleUrlLoading(Context context, String url) {
        String clientScheme = getResources().getString(R.string.znkf_client_scheme);
        // An empty scheme resource turns this branch off; otherwise every URL that starts with the
        // scheme is passed to the jump callback unchanged.
        if (!TextUtils.isEmpty(clientScheme) && url.startsWith(clientScheme)) {
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + url);
            return true;
        }
        if (url.startsWith("qs-")) {
            url = url.substring(3);
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + url);
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            showSecondPage(url);
            hideInputAndTags();
            VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "title_bar_setting_visibility");
            ZnkfLog.d(TAG, "二级页面url = " + url);
            return true;
        } else if (url.startsWith("tbopen")) {
            // 被劫持的 url，直接拦截
            ZnkfLog.d(TAG, "被劫持url = " + url);
            return true;
        } else if (url.startsWith("wvjbscheme")) {
            // showSDKInputRecommend这种交互是不拦截的。
        } else if (url.contains("qsType")) {
            showSecondPage(url);
            return true;
        } else { // 一个跳转外部的scheme
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + url);
            return true;
        }
        return false;
    }

    /**
     * Runs on every refreshWebUrl, so the title and shortcut loads repeat whenever the entrance info is set
     * again or the client asks for a reload.
     */
    public void prepareSessionState() {
        sessionManager.loadTitle();
        sessionManager.loadShortcuts();

        // The title background is only requested when the build's resource flag allows it.
        if (getResources().getBoolean(R.bool.znkf_is_support_bg_info)) {
            sessionManager.fetchTitleBackground();
        }
    }

    /**
     * Extends the title bar under a translucent status bar: top padding becomes the status bar
     * height, and the bar's height becomes the title dimension plus that height. For example, a
     * 144px title with a 72px status bar ends at 216px. The values are set, not added, so repeated
     * calls do not grow the bar.
     */
    public void applyStatusBarPadding() {
        int statusBarHeight = StatusBarHelper.getInstance().getStatusBarHeight((Activity) getContext());
        titleBar.setPadding(titleBar.getPaddingLeft(), statusBarHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        final int titleHeight = getResources().getDimensionPixelOffset(R.dimen.znkf_title_bar_height);
        titleBar.getLayoutParams().height = titleHeight + statusBarHeight;
        StatusBarHelper.getInstance().setTranslucentStatus((Activity) getContext());
        if (fitWindowCallback != null) {
            fitWindowCallback.setFitSystemWindow();
        }
    }

    /**
     * 部分 config 完毕后，加载 url
     */
    public void refreshWebUrl() {
        // Without entrance info nothing loads, and prepareSessionState is skipped as well.
        if (configManager.getEntranceInfo() == null) {
            return;
        }
        // 不使用 SDK 底部栏时隐藏输入框
        if (configManager.getEntranceInfo().getUseSdkBottom() == EntranceInfo.H5_INPUT) {
            inputBar.setVisibility(GONE);
            manualInputBar.setVisibility(GONE);
        }
        if (configManager.getEntranceInfo() != null) {
            // toSpliceUrl builds the full page URL from the entrance info.
            String url = configManager.getEntranceInfo().toSpliceUrl();
            webViewLayout.loadFirstWebViewUrl(url);
            if (TextUtils.isEmpty(configManager.getEntranceInfo().getUser())) {
                // 需要从网页获取用户名
                needUserId = true;
            }
        }

        // Runs after the page load has started, so the title and shortcut requests run in parallel
        // with it.
        prepareSessionState();
    }

    /**
     * 隐藏输入框和 bottom tags
     */
    public void hideInputAndTags() {
        // Only the bar for the current mode is hidden, chosen by the shared static isVoiceActive.
        // The suggestion list is hidden too, and showInputAndTags does not bring it back.
        if (BaseInputBar.isVoiceActive) {
            manualInputBar.setVisibility(GONE);
        } else {
            inputBar.setVisibility(GONE);
        }
        lenovoList.setVisibilityByParams(false);
        bottomTagList.setVisibility(GONE);
    }

    /**
     * 显示输入框和 bottom tags
     */
    public void showInputAndTags() {
        if (BaseInputBar.isVoiceActive) {
            manualInputBar.setVisibility(VISIBLE);
        } else {
            inputBar.setVisibility(VISIBLE);
        }
        bottomTagList.setVisibility(VISIBLE);
    }

    /**
     * Called from onStop. Cancels speech input in the main bar, hides the voice overlay without
     * sending, and cancels the recognizer.
     */
    public void resetInputState() {
        inputBar.onSpeechCancel();
        voiceLayout.setIsSend(false);
        voiceLayout.stopAndHide();
        voiceManager.cancel();
    }

    /**
     * Runs 3 seconds after initViews through scheduleReportEntry. It tells the page whether the
     * session was opened by shaking, then sends the current sound switch.
     */
    private void reportEntryState() {
        if (configManager.getEntranceInfo() != null && configManager.getEntranceInfo().isEntryByShake()) {
            // 摇一摇入口
            WebViewCallbackHelper.sendClickEvent(webViewLayout.getFirstWebView(), "", "shake_shake");
        }
        WebViewCallbackHelper.callSwitchStatus(webViewLayout.getFirstWebView(), configManager.getSoundSwitch(), "switch_sound");
    }

    /**
     * height and oldHeight come from the first WebView's size-changed callback. Differences within
     * 200dp leave the send button as it is. At density 3, 200dp is 600px: height 1080 and
     * oldHeight 400 hides it (680 > 600), and height 1080 and oldHeight 2200 shows it (1120 > 600).
     */
    private void onWindowSizeChanged(int height, int oldHeight) {
        // 尺寸变化超过 200dp 时切换发送按钮的显示
        if (height - oldHeight > DisplayUtils.dp(getContext(), 200)) {
            if (BaseInputBar.isVoiceActive) {
                manualInputBar.setSendVisible(false);
            } else {
                inputBar.setSendVisible(false);
            }
        } else if ((oldHeight - height) > DisplayUtils.dp(getContext(), 200)) {
            if (BaseInputBar.isVoiceActive) {
                manualInputBar.setSendVisible(true);
            } else {
                inputBar.setSendVisible(true);
            }
        }
    }

    /**
     * 解绑 Activity 的生命周期
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void unobserveLifecycle() {
        // Returns early when there is no context or the Activity is already destroyed. isDestroyed
        // needs API 17, hence the TargetApi annotation.
        if (getContext() == null || ((Activity) getContext()).isDestroyed()) {
            return;
        }
        LifecycleDetector.getInstance().removeLifecycle((Activity) getContext(), this);
    }

    /**
     * Without overlay permission this opens the system settings screen to grant it and does not
     * start the service, so the log window only appears on a later call once permission is
     * granted.
     */
    public void startDebugLogWindow() {
        if (!Settings.canDrawOverlays(getContext())) {
            Intent intentPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            ((Activity) getContext()).startActivityForResult(intentPermission, 1104);
        } else {
            context.startService(new Intent(context, LogWindowService.class));
        }
    }


    @VSubscribe(specifyMethod = "show_bottom_layout")
    public void showBottomLayout(BackEvent event) {
        showInputAndTags();
    }

    /**
     * Cancels any pending suggestion query and hides the list; inputLostFocus then keeps results
     * that arrive later from reopening it.
     */
    @VSubscribe(specifyMethod = "input_lose_focus")
    public void inputLoseFocus(BackEvent event) {
        inputLostFocus = true;
        sessionManager.cancelLenovoTask();
        lenovoList.hideList();
    }

    /**
     * 更新联想列表UI
     */
    @VSubscribe
    public void callLenovoData(LenovoEvent event) {
        // Drops results while another window, such as a popup or the keyboard's owner dialog,
        // holds focus.
        if (!this.hasWindowFocus()) {
            return;
        }
        if (inputLostFocus) {
            return;
        }
        lenovoList.updateList(event.results, event.keyword);
    }

    /**
     * 更新知能客服不理解弹窗UI
     */
    @VSubscribe
    public void callNotUnderstandPop(QuestionListChangedEvent event) {
        // A selected index of -1 means no question type has been picked yet, so the choice popup
        // is shown. Otherwise any open popup is closed and the page receives JSON with the
        // question and the chosen type; for example, index 1 sends getTypes().get(1).getType().
        QuestionData questions = event.questionData;
        if (questions.getSelectedIndex() != -1) {
            // 如果有出现之前的弹窗,且未消失，立即消失
            if (notUnderstandPopup != null && notUnderstandPopup.isShowing()) {
                notUnderstandPopup.dismiss();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("question", questions.getQuestion());
                jsonObject.put("type", questions.getTypes().get(questions.getSelectedIndex()).getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebViewCallbackHelper.sendQuestionType(webViewLayout.getFirstWebView(), jsonObject.toString());
        } else {
            // 显示不理解弹窗
            notUnderstandPopup = new NotUnderstandPopup(this, questions);
            notUnderstandPopup.toggle();
            DisplayUtils.onPopupShow((Activity) context);
            notUnderstandPopup.setOnDismissListener(BaseZnkfView.this::onNotUnderstandDismiss);
        }
    }

    /**
     * 更新问句弹窗UI
     */
    @VSubscribe
    public void callQuestionData(QuestionListEvent event) {
        if (!this.hasWindowFocus()) {
            return;
        }
        // The popup-shown hook runs before show, and onThirdPopupDismiss undoes it.
        DisplayUtils.onPopupShow((Activity) context);
        thirdPopup.show(this, event.questions);
    }

    /**
     * 处理底部标签的点击
     */
    @VSubscribe
    public void callTagContent(TagClickEvent event) {
        // The keyboard is hidden first. The fixed reset label restores the first recommended tags.
        // A tag of type "1" sends its question straight to the page, and any other type opens
        // secondaryPopup on activeTags at the clicked position.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        if ("问点别的".equals(event.tag.getLabelName())) {
            activeTags = defaultTags;
            bottomTagList.setTags(activeTags);
        } else {
            if ("1".equals(event.tag.getType())) {
                //是button标签
                BottomTag bottomTag = event.tag;
                // Without addInfo the plain question is sent. With it, a JSON object of question,
                // addInfo and labelName is sent instead.
                if (bottomTag.getAddInfo() == null) {
                    WebViewCallbackHelper.callSendQuestion(webViewLayout.getFirstWebView(), bottomTag.getQuestion(), "bottom_label");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("question", bottomTag.getQuestion());
                        jsonObject.put("addInfo", bottomTag.getAddInfo());
                        jsonObject.put("labelName", bottomTag.getLabelName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WebViewCallbackHelper.callSendQuestionData(webViewLayout.getFirstWebView(), jsonObject, "bottom_label");
                }
            } else {
                //不是button标签
                // 弹出问句显示弹框
                DisplayUtils.onPopupShow((Activity) context);
                secondaryPopup.show(this, activeTags, event.position);
            }
        }

        // 上传问句标签点击统计
        if (DEFAULT_FLAG.equals(event.tag.getReported())) {
            WebViewCallbackHelper.reportTagClick(webViewLayout.getFirstWebView(), event.tag.getStatisticsId());
            //重置，防止重复统计数据
            event.tag.setReported("1");
        }
    }

    @VSubscribe(specifyMethod = "input_showed")
    public void inputViewHidden(BooleanEvent event) {
        if (BaseInputBar.isVoiceActive) {
            manualInputBar.setVisibility(event.value ? GONE : VISIBLE);
            watchInputBarHeight(manualInputBar);

        } else {
            inputBar.setVisibility(event.value ? GONE : VISIBLE);
            watchInputBarHeight(inputBar);
        }
        bottomTagList.setVisibility(event.value ? GONE : VISIBLE);
    }

    @VSubscribe(specifyMethod = "recommend_hidden")
    public void bottomTagsHidden(BooleanEvent event) {
        bottomTagList.setVisibility(event.value ? GONE : VISIBLE);
    }

    /**
     * 初始化配置和各管理对象
     */
    public void initManagers() {

        qsId = getResources().getString(R.string.znkf_qs_id);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        layoutInflater = LayoutInflater.from(context);

        configManager = AppConfig.getInstance();

        debugCode = DisplayUtils.getDebugCode();

        SpeechSynthesizerFactory factory = new SpeechSynthesizerFactory();
        voiceManager = factory.create(context);

        sessionManager = new ZnkfDataHandle();

        LifecycleDetector.getInstance().observeLifecycle((Activity) getContext(), this);
    }

    /**
     * 监听知能客服输入框的高度变化
     *
     * @param inputBar 当前展示的inputBar
     */
    public final void watchInputBarHeight(final BaseInputBar inputBar) {
        // The listener removes itself on the first layout pass, so each call records the height
        // once. The value goes into a static field shared with ShowSDKInputRecommend.
        inputBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                inputBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ShowSDKInputRecommend.inputBarHeight = inputBar.getMeasuredHeight();
            }
        });
    }

    /**
     * 知能客服收到 Message 时显示 bottom tags
     */
    @VSubscribe
    public void notifyRecommendTagDatas(RecommendTagEvent event) {
        // Only the first event sets defaultTags; every event sets activeTags. For example, a first
        // event with list A sets both to A, and a second with list B changes only activeTags to B,
        // which the reset label later undoes.
        bottomTagList.setTags(event.tags);
        if (getResources().getBoolean(R.bool.znkf_is_support_virtual_human)) {
            bottomTagList.setBackgroundResource(R.drawable.znkf_shape_bottom_tag_bg);
        }
        // 首次推荐的标签作为默认标签保存
        if (isFirstRecommend) {
            defaultTags = event.tags;
            isFirstRecommend = false;
        }
        activeTags = event.tags;
    }

    /**
     * 跳转到二级页面
     */
    public final void showSecondPage(String url) {
        // Notifies the first page before loading the second one, and forces the title bar visible
        // because virtual-human mode hides it. For two qsId values, a TitleBar also gets a fixed
        // second-page title.
        WebViewCallbackHelper.onSecondPageOpened(webViewLayout.getFirstWebView());
        webViewLayout.loadSecondWebViewUrl(url);
        titleBar.setVisibility(VISIBLE);
        if (TextUtils.equals("shouchuang", qsId)) {
            if (titleBar instanceof TitleBar) {
                ((TitleBar) titleBar).setSecondPageTitle(getContext(), "示例券商");
            }
        }
        if (TextUtils.equals("zhongxin", qsId)) {
            if (titleBar instanceof TitleBar) {
                ((TitleBar) titleBar).setSecondPageTitle(getContext(), "投资助理");
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext().getResources().getBoolean(R.bool.znkf_is_support_shake)) {
            RockManager.getInstance().unregisterListener();
        }

        VoiceAssistantBus.getDefault().register(this);

        // 注册上传弹窗的事件回调
        VoiceAssistantBus.getDefault().register(uploadHelper);

    }

    @VSubscribe(specifyMethod = "input_click_send")
    public void onClickSend(ContentChangeEvent event) {
        // When the filter switch resource is "0", the raw content is wrapped in a
        // SensitiveFilterResult and posted directly as a SensitiveFilterEvent, without calling
        // filterSensitiveWord.
        String sensitiveWordFilter = AppConfig.getInstance().getContext().getResources().getString(R.string.znkf_data_filter_switch);
        if ("0".equals(sensitiveWordFilter)) {
            SensitiveFilterResult sensitiveFilterResult = new SensitiveFilterResult(event.content);
            SensitiveFilterEvent sensitiveFilterEvent = new SensitiveFilterEvent(sensitiveFilterResult);
            VoiceAssistantBus.getDefault().post(sensitiveFilterEvent);
        } else {
            sessionManager.filterSensitiveWord(event.content);
        }
    }

    @VSubscribe(specifyMethod = "title_bar_click_setting")
    public void onClickSetting(BackEvent event) {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        settingPopup.show();
    }

    @VSubscribe(specifyMethod = "entry_click_up")
    public void onClickUp(BooleanEvent event) {
        if (shortcutList.isEmpty()) {
            shortcutList = sessionManager.getCachedShortcuts();
        }
        if (BaseInputBar.isVoiceActive) {
            if (AppConfig.getInstance().getShortcutCallBack() != null) {
                AppConfig.getInstance().getShortcutCallBack().setCustomEntries(shortcutList);
            }
        } else {
            if (AppConfig.getInstance().getShortcutCallBack() != null) {
                AppConfig.getInstance().getShortcutCallBack().prepareEntries(shortcutList);
            }
        }
        shortcutHelper.updateEntries(shortcutList);
        shortcutHelper.setVisible(event.value);
        DisplayUtils.onPopupShow((Activity) context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext().getResources().getBoolean(R.bool.znkf_is_support_shake)) {
            RockManager.getInstance().registerListener();
        }

        VoiceAssistantBus.getDefault().unregister(this);

        // 反注册上传弹窗的事件回调
        VoiceAssistantBus.getDefault().unregister(uploadHelper);
        VoiceAssistantBus.getDefault().removeStickyEvent(ShortcutsEvent.class);
    }

    @VSubscribe
    public void onEntryItemClick(EntrySelectedEvent event) {
        if ("我的问句".equals(event.name)) {
            sessionManager.loadQuestionList();
        } else if ("上传图片".equals(event.name)) {
            // The stored manual-mode flag decides the path: true opens the file chooser in IM
            // mode, and false asks the page to start the upload.
            boolean isManual = SpUtils.getBoolean(getContext(), "znkf_manual", "znkf_manual", false);
            if (isManual) {
                uploadHelper.setMode(UploadPopup.IM_MODE);
                uploadHelper.showFileChooser();
            } else {
                WebViewCallbackHelper.sendUploadRequest(webViewLayout.getFirstWebView(), "img");
            }
        } else if ("上传文件".equals(event.name)) {
            uploadHelper.setMode(UploadPopup.IM_MODE);
            uploadHelper.requestFile("文件");
        } else if ("人工客服".equals(event.name)) {
            if (!BaseInputBar.isVoiceActive) {
                WebViewCallbackHelper.sendUploadRequest(webViewLayout.getFirstWebView(), "img");
            }
        } else if (!TextUtils.isEmpty(getResources().getString(R.string.znkf_client_scheme))
                && event.url.startsWith(getResources().getString(R.string.znkf_client_scheme))) {
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), event.url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + event.url);
        } else if (event.url.startsWith("qs-")) {
            event.url = event.url.substring(3);
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), event.url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + event.url);
        } else if (event.url.startsWith("http://") || event.url.startsWith("https://")) {
            showSecondPage(event.url);
            hideInputAndTags();
            VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "title_bar_setting_visibility");
            ZnkfLog.d(TAG, "二级页面url = " + event.url);
        } else if (event.url.startsWith("wvjbscheme")) {
            // showSDKInputRecommend这种交互是不拦截的。
        } else if (event.url.contains("qsType")) {
            showSecondPage(event.url);
        } else { // 一个跳转外部的scheme
            if (configManager.getJumpCallBack() != null) {
                configManager.getJumpCallBack().callClientJump(getContext(), event.url);
            }
            ZnkfLog.d(TAG, "原生跳转协议 = " + event.url);
        }

        WebViewCallbackHelper.sendClickEvent(webViewLayout.getFirstWebView(), event.name, "quick_btn");
    }

    /**
     * 销毁资源
     */
    @Override
    public void onDestroy() {
        if (ErrorHandler.getInstance().isPlaying()) {
            ErrorHandler.getInstance().stop();
        }
        if (this.context != null) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        webViewLayout.destroyWebViews();

        voiceManager.destroy();

        ThreadPools.destroyThreadPool();

        DownloadManager.release();

        unobserveLifecycle();

        // Drops the callbacks set through setClientCallBackListener and setZnkfCallBackListener.
        NeedClearSingleton.get().clear();

        // With the entrance info cleared, refreshWebUrl does nothing until setEntranceInfo is
        // called again.
        configManager.setEntranceInfo(null);

        if (SdkService.isConnected) {
            try {
                // A RemoteException here is only printed, so destruction still completes.
                SdkService.appCallBack.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        initViews();

    }

    /**
     * Order matters for dependencies: refreshWebUrl needs the input bars and webViewLayout,
     * initVoiceLayout needs voiceManager, and registerSizeListener needs the first WebView.
     * Later-added children draw on top, so the voice overlay covers the web area.
     */
    public void initViews() {
        initTitleBar();
        initInputBars();
        initWebView();
        initVoiceLayout();
        initSettingPopup();

        initSecondaryPopup();

        initThirdPopup();

        initUploadHelper();

        initShortcutHelper();

        registerSizeListener();

        scheduleReportEntry();

        refreshWebUrl();

        // Posted to GlobalHandler so the padding is applied after the current inflation step, once
        // the title bar has its layout params.
        if (TextUtils.equals("0", getResources().getString(R.string.znkf_default_status))) {
            GlobalHandler.post(this::applyStatusBarPadding);
        }

        // In virtual-human mode the input, tags and title are hidden after everything is built.
        if (getResources().getBoolean(R.bool.znkf_is_support_virtual_human)) {
            hideInputAndTags();
            titleBar.setVisibility(GONE);
        }
    }

    /**
     * Inflated without a parent, then added with explicit params. Its id lets the web area sit
     * BELOW it. A configured colour of 0 counts as unset, so a fully transparent colour cannot be
     * applied this way.
     */
    public void initTitleBar() {
        titleBar = ((BaseTitleBar) layoutInflater.inflate(R.layout.znkf_view_title_bar, null));
        int height = getResources().getDimensionPixelSize(R.dimen.znkf_title_bar_height);
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar.setId(R.id.znkf_title_bar_id);
        if (AppConfig.getInstance().getTitleBarColor() != 0) {
            titleBar.setBackgroundColor(AppConfig.getInstance().getTitleBarColor());
        }
        addView(titleBar, layoutParams);
    }

    @VSubscribe(specifyMethod = "input_mode_change")
    public void receiveManualInputMode(BooleanEvent isVoice) {
        if (isVoice.value) {
            manualInputBar.setVisibility(VISIBLE);
            inputBar.setVisibility(GONE);
            inputBar.onSpeechCancel();
            bottomTagList.setVisibility(GONE);
        } else {
            manualInputBar.setVisibility(GONE);
            manualInputBar.onSpeechCancel();
            inputBar.setVisibility(VISIBLE);
            bottomTagList.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置入口信息并重新加载页面
     */
    public void setEntranceInfo(EntranceInfo entranceInfo) {
        // 重新配置最新的 config 数据
        configManager.setEntranceInfo(entranceInfo);
        refreshWebUrl();
    }

    @VSubscribe(specifyMethod = "send_mode_img")
    public void sendImg(BooleanEvent event) {
        if (event.value) {
            uploadHelper.setMode(UploadPopup.IM_MODE);
            uploadHelper.showFileChooser();
        }
    }

    @VSubscribe(specifyMethod = "input_lenovo_content")
    public void requestLenovoContent(ContentChangeEvent event) {

        String content = event.content.trim();
        if (TextUtils.isEmpty(content)) {
            sessionManager.cancelLenovoTask();
            sessionManager.scheduleManualModeContent();
            lenovoList.hideList();
            return;
        }

        if (debugCode.equals(content)) {
            configManager.setDebugMode(true);
            voiceManager.enableDebug();
            DebugModeHelper debugModeHelper = new DebugModeHelper(context);
            debugModeHelper.enable();
            enableWebDebugging();
            startDebugLogWindow();
            Toast.makeText(context, "已开启调试模式", Toast.LENGTH_SHORT).show();
        }

        inputLostFocus = false;

        if (getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            if (!BaseInputBar.isVoiceActive) {
                sessionManager.scheduleLenovoQuery(content);
            }
        } else {
            sessionManager.scheduleLenovoQuery(content);
        }
    }

    public void initInputBars() {
        // Both bars share one FrameLayout and one params object. The manual bar is added first and
        // starts GONE, so the main bar is drawn on top. The FrameLayout's id is what the web area
        // and voice overlay align ABOVE.
        inputBar = ((BaseInputBar) layoutInflater.inflate(R.layout.znkf_view_input_bar_new, null));
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputBar.setId(R.id.znkf_input_bar_id);
        manualInputBar = (BaseInputBar) layoutInflater.inflate(R.layout.znkf_view_input_bar_manual, null);
        manualInputBar.setId(R.id.znkf_input_bar_manual_id);
        manualInputBar.setVisibility(GONE);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(manualInputBar, layoutParams);
        frameLayout.addView(inputBar, layoutParams);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameLayout.setId(R.id.znkf_bottom_layout);
        addView(frameLayout, layoutParam);
    }

    @VSubscribe(sticky = true)
    public void setTitleRecommendBg(TitleBackgroundEvent event) {
        if (!TextUtils.isEmpty(event.imageUrl)) {
            Vango.with(getContext()).load(event.imageUrl).intoBackground(titleBar);
            int statusBarHeight = StatusBarHelper.getInstance().getStatusBarHeight((Activity) getContext());
            titleBar.setPadding(titleBar.getPaddingLeft(), statusBarHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            final int titleHeight = getResources().getDimensionPixelOffset(R.dimen.znkf_title_bar_height);
            titleBar.getLayoutParams().height = titleHeight + statusBarHeight;
            StatusBarHelper.getInstance().setTranslucentStatus((Activity) getContext());
            if (fitWindowCallback != null) {
                fitWindowCallback.setFitSystemWindow();
            }
        }
    }

    @VSubscribe
    public void setWebUserId(JsAlertEvent event) {
        needUserId = false;
        configManager.getEntranceInfo().setUser(event.userId.replaceAll("\"", ""));
    }

    /**
     * The container sits BELOW the title bar and ABOVE the bottom input layout. Children stack in
     * add order: pages, bottom tags, suggestion list, and the offline page on top. The suggestion
     * list starts with height 0.
     */
    public void initWebView() {
        webViewLayout = new SecondWebViewLayout(context);

        RelativeLayout.LayoutParams layoutParamsMatch
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The listener's return value is handleUrlLoading's verdict on whether the WebView should
        // skip the URL.
        webViewLayout.getFirstWebView().setUrlLoadingListener((loadingContext, url)
                -> handleUrlLoading(loadingContext, url));

        webViewLayout.getFirstWebView().setLoadStatusListener(status
                -> onLoadStatusChanged(status));
        ViewGroup.LayoutParams noNetworkParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        noNetworkView = LayoutInflater.from(getContext()).inflate(R.layout.znkf_layout_no_network, null);
        noNetworkView.setVisibility(GONE);
        noNetworkView.findViewById(R.id.tv_try_more).setOnClickListener(it -> {
            retryLoad(it);
        });

        bottomTagList = ((BaseBottomTagList) layoutInflater.inflate(R.layout.znkf_layout_bottom_tag, null));
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.znkf_bottom_tag_bottom_margin_with_code_set);
        bottomTagList.setId(R.id.znkf_taglist_id);

        lenovoList = (BaseLenovoList) layoutInflater.inflate(R.layout.znkf_layout_lenovo_list, null);
        RelativeLayout.LayoutParams lenovoLayoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lenovoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lenovoList.setId(R.id.znkf_lenovolist_id);

        RelativeLayout webviewAndBottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams webAndBottomParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webAndBottomParams.addRule(RelativeLayout.BELOW, R.id.znkf_title_bar_id);
        webAndBottomParams.addRule(RelativeLayout.ABOVE, R.id.znkf_bottom_layout);
        webviewAndBottomLayout.addView(webViewLayout, layoutParamsMatch);
        webviewAndBottomLayout.addView(bottomTagList, layoutParams);
        webviewAndBottomLayout.addView(lenovoList, lenovoLayoutParams);
        webviewAndBottomLayout.addView(noNetworkView, noNetworkParams);
        addView(webviewAndBottomLayout, webAndBottomParams);
    }

    public void initVoiceLayout() {
        // Needs voiceManager from initManagers. It fills the space above the bottom bar, is added
        // after the web area so it draws over it, and stays GONE until used.
        voiceLayout = (BaseVoiceLayout) layoutInflater.inflate(R.layout.znkf_view_voice_layout, null);
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.znkf_bottom_layout);
        voiceLayout.setVisibility(GONE);
        voiceLayout.setRecognizer(voiceManager);
        addView(voiceLayout, layoutParams);
    }

    public void initSettingPopup() {
        settingPopup = new SettingPopup(this);
        settingPopup.setOnDismissListener(this::onSettingPopupDismiss);
    }

    /**
     * With second-page history it steps back, and once only the first WebView remains it restores
     * input and tags, resets the title middle view for two qsId values, and re-hides the title in
     * virtual-human mode. With no history, one qsId in voice mode lets the page handle back;
     * otherwise goBackListener is called, and nothing happens if none is set.
     */
    public void goBack() {
        if (webViewLayout.hasBackHistory()) {
            //有二级页面
            webViewLayout.goBack();
            //判断是否在第一个，若在第一个，展示底部按钮，调整TitleBar
            if (webViewLayout.isFirstWebViewOnly()) {
                showInputAndTags();

                if (TextUtils.equals("shouchuang", qsId)
                        || TextUtils.equals("zhongxin", qsId)) {
                    if (titleBar instanceof TitleBar) {
                        ((TitleBar) titleBar).refreshMiddleView();
                    }
                }
                if (getResources().getBoolean(R.bool.znkf_is_support_virtual_human)) {
                    titleBar.setVisibility(GONE);
                }

            }
        } else {
            if (TextUtils.equals("shanxi", qsId)
                    && BaseInputBar.isVoiceActive) {
                WebViewCallbackHelper.callGoBack(webViewLayout.getFirstWebView());
            } else {
                if (goBackListener != null) {
                    goBackListener.gobackAction();
                }
            }
        }
    }

    public void initSecondaryPopup() {
        secondaryPopup = new SecondaryPopup(context);
        secondaryPopup.setOnDismissListener(this::onSecondaryPopupDismiss);
    }

    public void initThirdPopup() {
        thirdPopup = new MyQuestionPopup(context);
        thirdPopup.setOnDismissListener(this::onThirdPopupDismiss);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableWebDebugging() {
        // This WebView switch is static, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(true);
    }

    @VSubscribe
    public void znkfLoadFinish(PageFinishedEvent event) {
        // Asks the page for the user id after each page finish until the JsAlertEvent reply clears
        // needUserId.
        if (needUserId) {
            WebViewCallbackHelper.requestUserId(webViewLayout.getFirstWebView());
        }
    }

    @VSubscribe(specifyMethod = "title_bar_click_back")
    public void onClickBack(BackEvent event) {
        goBack();
    }

    @Override
    public void onCreate(@NonNull Bundle bundle) {
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        resetInputState();
    }

    @VSubscribe(specifyMethod = "reload_page_by_client")
    public void reloadPageByClient(BooleanEvent event) {
        // Rebuilds the URL from the current entrance info and reloads, repeating the session state
        // loads.
        refreshWebUrl();
    }

    @VSubscribe
    public void requestDeleteQuestion(VoiceQuestionEvent event) {
        sessionManager.deleteQuestion(event.id, event.question);
    }

    @VSubscribe
    public void callChangeToSocket(ChangeToSocketEvent event) {
        WebViewCallbackHelper.sendUploadRequest(webViewLayout.getFirstWebView(), "img");
    }

    @VSubscribe(specifyMethod = "manual_mode_content_change")
    public void callManualContentChange(ContentChangeEvent event) {
        WebViewCallbackHelper.sendManualContent(webViewLayout.getFirstWebView(), event.content);
    }

    public void registerSizeListener() {
        // The first WebView's size changes drive the send button rule in onWindowSizeChanged.
        webViewLayout.getFirstWebView().setSizeChangedListener(this::onWindowSizeChanged);
    }

    public void initUploadHelper() {
        uploadHelper = new UploadPopup(this);
    }

    /**
     * 根据页面是否可点击，显示或隐藏下面的标签
     */
    @VSubscribe(specifyMethod = "page_clickable")
    public void hideBottomTags(BooleanEvent event) {
        // True makes the tags VISIBLE and false hides them.
        bottomTagList.setVisibility(event.value ? VISIBLE : GONE);
    }

    public void setGoBackListener(IGoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

    public void setFitSystemWindowCallBack(FitWindowCallback fitWindowCallback) {
        this.fitWindowCallback = fitWindowCallback;
    }

    @VSubscribe
    public void callShortCutData(ShortcutsEvent event) {
        // Replaces the list by reference; onClickUp reads it the next time the entry popup opens.
        shortcutList = event.shortcuts;
    }

    public void setClientCallBackListener(IClientCallBack listener) {
        NeedClearSingleton.get().setClientCallBack(listener);
    }

    public void setZnkfCallBackListener(IZnkfCallBackListener listener) {
        NeedClearSingleton.get().setZnkfCallBack(listener);
    }

    public void scheduleReportEntry() {
        // Runs reportEntryState after 3000 ms on this view's message queue, giving the first page
        // time to load before it is called.
        postDelayed(this::reportEntryState, 3000L);
    }
}
