/*
 * Fetches remote data for the assistant's UI and publishes each result as an event on
 * VoiceAssistantBus. Each load method builds a RequestInfo from a ConfigManager URL and AppConfig
 * settings, maps the raw response through a ZnkfJsonParser method, and posts the parsed model.
 * Title and shortcuts are read from ZnkfJsonParser's cache first and requested only when that
 * cache is expired or empty. Suggestion lookups and the voice manual-mode clear are debounced
 * through the two Future fields, which scheduleLenovoQuery and scheduleManualModeContent both
 * cancel and replace.
 */
package net;

import android.text.TextUtils;

import ui.DisplayUtils;

import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.ThreadPools;
import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.RequestInfo;
import com.evtanix.znkflib.support.reactive.Observable;
import com.evtanix.znkflib.support.reactive.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import event.LenovoEvent;
import event.SensitiveFilterEvent;
import event.ContentChangeEvent;
import event.RecommendEvent;
import event.TitleBackgroundEvent;
import event.ShortcutsEvent;
import event.QuestionListEvent;

import model.ShortcutEntry;
import model.LenovoItem;
import model.SensitiveFilterResult;
import model.TitleConfig;
import model.TitleBackground;

import config.AppConfig;
import config.ConfigManager;

public class ZnkfDataHandle {

    /**
     * Pending or running suggestion lookup. Each scheduleLenovoQuery call replaces it, and
     * cancelLenovoTask interrupts it. It stays null until the first lookup is scheduled.
     */
    public Future<?> lenovoFuture;
    /**
     * Pending task that posts empty manual-mode content. Each scheduleManualModeContent call
     * restarts it. scheduleLenovoQuery also cancels it, so the empty post does not follow a new
     * lookup's text.
     */
    public Future<?> manualModeFuture;

    /**
     * 加载标题栏内容
     */
    public void loadTitle() {
        // isCacheExpired stores the current time whenever it reports expiry, so the timestamp
        // resets here, before any request is made. An empty cached JSON still forces a request,
        // whatever the timestamp says.
        boolean titleCacheExpired = ZnkfJsonParser.isCacheExpired("znkf_title_cache_duration",
                AppConfig.getInstance().getTitleCacheDuration());
        String titleJson = ZnkfJsonParser.getCache("znkf_title_cache_json");
        if (titleCacheExpired || TextUtils.isEmpty(titleJson)) {
            EntranceInfo entranceInfo = AppConfig.getInstance().getEntranceInfo();
            // Without entrance info, the entrance id and the user are sent as empty strings.
            String entranceId = entranceInfo != null ? entranceInfo.getEntranceId() : "";
            // The configured channel is sent under both channel and ans_channel.
            RequestInfo request = new RequestInfo.Builder().url(ConfigManager.getInstance().
                    getUrl("znkf_title_url"))
                    .putParam("sdk_version", DisplayUtils.getSdkVersion())
                    .putParam("channel", AppConfig.getInstance().getChannel())
                    .putParam("ans_channel", AppConfig.getInstance().getChannel())
                    .putParam("entranceId", entranceId)
                    .putParam("user", entranceInfo != null ? entranceInfo.getUser() : "")
                    .build();
            // parseTitleResponse caches the raw response before parsing it. The parsed TitleConfig
            // is then posted as the same sticky RecommendEvent that the cache branch posts.
            FineHttp.get().newObservable(request)
                    .map(ZnkfDataHandle::parseTitleResponse)
                    .subscribe(ZnkfDataHandle::postTitle);
        } else {
            // 显示由url获取到的标题json缓存
            ZnkfLog.d("ZnkfDataHandle", "title cache data = " + titleJson);
            postTitle(ZnkfJsonParser.parseTitleConfig(titleJson));
        }
    }

    /**
     * Serves as the subscriber for the network branch and is called directly for the cache branch,
     * so both paths deliver the same event type.
     */
    public static void postTitle(TitleConfig response) {
        VoiceAssistantBus.getDefault().postSticky(new RecommendEvent(response));
    }

    /**
     * Runs as the map step of loadTitle. Any non-empty response replaces the cached title JSON,
     * while parseTitleConfig fills the config only when code is 0.
     */
    public static TitleConfig parseTitleResponse(String response) {
        ZnkfJsonParser.putCache("znkf_title_cache_json", response);
        return ZnkfJsonParser.parseTitleConfig(response);
    }

    /**
     * 加载快捷方式
     */
    public void loadShortcuts() {
        // Uses the same expiry scheme as loadTitle, with its own timestamp key and duration.
        boolean expired = ZnkfJsonParser.isCacheExpired("znkf_short_cache_duration",
                AppConfig.getInstance().getShortcutCacheDuration());
        String jsonCache = ZnkfJsonParser.getCache("znkf_short_cache_json");
        if (expired || TextUtils.isEmpty(jsonCache)) {
            // Unlike loadTitle, this reads the entrance info without a null check, so AppConfig
            // must already hold one when this runs.
            RequestInfo request = new RequestInfo.Builder().
                    url(ConfigManager.getInstance().getUrl("znkf_short_cut_url"))
                    .putParam("entranceId",
                            AppConfig.getInstance().getEntranceInfo().getEntranceId())
                    .putParam("device_type", "android")
                    .putParam("shortcuts_version",
                            AppConfig.getInstance().getEntranceInfo().getVersion())
                    .putParam("sdk_version", DisplayUtils.getSdkVersion())
                    .putParam("ans_channel", AppConfig.getInstance().getChannel())
                    .putParam("channel", AppConfig.getInstance().getChannel())
                    .build();
            // Fresh responses are posted through postShortcutList. The cache path below goes
            // through Observable.from and postShortcuts, which posts the same sticky
            // ShortcutsEvent.
            FineHttp.get().newObservable(request)
                    .map(ZnkfDataHandle::parseShortcutResponse)
                    .subscribe(ZnkfDataHandle::postShortcutList);
        } else {
            Observable.from(jsonCache)
                    .map(ZnkfDataHandle::parseShortcutCache)
                    .subscribe(ZnkfDataHandle::postShortcuts);
        }
    }

    /**
     * Caches the response only when it yields at least one shortcut, so an empty or failed answer
     * keeps the previous cache. Example: a response with status_code 1 parses to an empty list and
     * is not stored.
     */
    public static List parseShortcutResponse(String response) {
        List<ShortcutEntry> shortcuts = ZnkfJsonParser.parseShortcuts(response);
        if (shortcuts.size() > 0) {
            ZnkfJsonParser.putCache("znkf_short_cache_json", response);
        }
        return shortcuts;
    }

    public static void postShortcutList(List shortcuts) {
        VoiceAssistantBus.getDefault().postSticky(new ShortcutsEvent(shortcuts));
    }

    public static void postShortcuts(List shortcuts) {
        VoiceAssistantBus.getDefault().postSticky(new ShortcutsEvent(shortcuts));
    }

    public static List parseShortcutCache(String json) {
        ZnkfLog.d("ZnkfDataHandle", "shortcuts cache data = " + json);
        return ZnkfJsonParser.parseShortcuts(json);
    }

    /**
     * 取消联想
     */
    public void cancelLenovoTask() {
        // cancel(true) also interrupts a lookup that is already running, not only one still
        // waiting for its delay.
        if (lenovoFuture != null) {
            lenovoFuture.cancel(true);
        }
    }

    /**
     * 获取当前缓存快捷方式
     */
    public List<ShortcutEntry> getCachedShortcuts() {
        // Reads the cache without any expiry check. parseShortcuts returns an empty list when
        // nothing parseable is stored.
        String cache = ZnkfJsonParser.getCache("znkf_short_cache_json");
        return ZnkfJsonParser.parseShortcuts(cache);
    }

    /**
     * 敏感词过滤
     */
    public void filterSensitiveWord(String text) {
        RequestInfo request = new RequestInfo.Builder().
                url(ConfigManager.getInstance().getUrl("znkf_sensitive_filter_url"))
                .putParam("word", text)
                .putParam("sdk_version", DisplayUtils.getSdkVersion())
                .build();
        // The result reaches listeners as a non-sticky SensitiveFilterEvent. On failure the
        // message is only logged and no event is posted.
        FineHttp.get().newObservable(request)
                .map(ZnkfDataHandle::parseSensitiveResult)
                .subscribe(new Observer<SensitiveFilterResult>() {
                    @Override
                    public void fail(String message) {
                        ZnkfLog.d("ZnkfDataHandle", message + "\n敏感词接口过滤失败，导致无法发送问句");
                    }

                    @Override
                    public void success(SensitiveFilterResult response) {
                        handleFilterResult(response);
                    }

                    private void handleFilterResult(SensitiveFilterResult response) {
                        VoiceAssistantBus.getDefault().post(new SensitiveFilterEvent(response));
                    }
                });
    }

    public static SensitiveFilterResult parseSensitiveResult(String response) {
        return ZnkfJsonParser.parseSensitiveFilter(response);
    }

    /**
     * 调度联想请求
     */
    public void scheduleLenovoQuery(String queryName) {
        // This string resource works as a switch: a value of "0" turns suggestion lookups off and
        // leaves both pending tasks untouched.
        if ("0".equals(AppConfig.getInstance().getContext().getResources()
                .getString(R.string.znkf_lenovo_switch))) {
            return;
        }
        // Debounce step: each call cancels the previous lookup and any pending manual-mode clear,
        // then waits 500 ms. Example: calls for "a", "ab" and "abc" made 200 ms apart leave only
        // the "abc" task, which runs 500 ms after the last call.
        if (lenovoFuture != null) {
            lenovoFuture.cancel(true);
        }
        if (manualModeFuture != null) {
            manualModeFuture.cancel(true);
        }
        lenovoFuture = ThreadPools.getThreadPool().schedule(new LenovoQueryTask(queryName),
                500, TimeUnit.MILLISECONDS);
    }

    /**
     * 调度更新语音转文字到输入框内容(手动模式)
     */
    public void scheduleManualModeContent() {
        // Runs only while voice input is active. 2000 ms after the last schedule the input content
        // is cleared, unless a suggestion query cancels the task first.
        if (BaseInputBar.isVoiceActive) {
            // Restarting the timer makes the clear fire 2000 ms after the most recent call, not
            // the first.
            if (manualModeFuture != null) {
                manualModeFuture.cancel(true);
            }
            manualModeFuture = ThreadPools.getThreadPool().
                    schedule(new ManualModeTask(), 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 删除问题
     *
     * @param content 删除成功后随事件发送的内容
     */
    public void deleteQuestion(String ids, final String content) {
        RequestInfo request = new RequestInfo.Builder().url(ConfigManager.getInstance()
                .getUrl("znkf_question_delete_url"))
                .putParam("ids", ids)
                .putParam("sdk_version", DisplayUtils.getSdkVersion())
                .build();
        // isSuccessResponse boxes a primitive boolean, so the Boolean passed on is never null.
        FineHttp.get().newObservable(request)
                .map(ZnkfDataHandle::isSuccessResponse)
                .subscribe(success -> onQuestionDeleted(content, success));
    }

    /**
     * Posts only on success, tagged question_delete_to_h5. A failed deletion produces no event.
     */
    public static void onQuestionDeleted(String content, Boolean success) {
        if (success) {
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(
                            content),
                    new String[]{"question_delete_to_h5"});
        }
    }

    public static Boolean isSuccessResponse(String json) {
        return ZnkfJsonParser.isSuccessCode(json);
    }

    /**
     * 加载标题栏和底部推荐栏背景
     */
    public void fetchTitleBackground() {
        // No parameters are sent besides the URL.
        RequestInfo request = new RequestInfo.Builder()
                .url(ConfigManager.getInstance().getUrl("znkf_title_recommend_bg_url"))
                .build();
        FineHttp.get().newObservable(request)
                .map(ZnkfDataHandle::parseBackground)
                .subscribe(new Observer<TitleBackground>() {
                    @Override
                    public void fail(String message) {
                        ZnkfLog.d("ZnkfDataHandle", message + "\n获取标题栏和底部推荐栏背景图片失败,使用默认样式");
                    }

                    @Override
                    public void success(TitleBackground backgroundImages) {
                        handleBackground(backgroundImages);
                    }

                    private void handleBackground(TitleBackground backgroundImages) {
                        // The two image URLs are posted separately in one sticky event. On failure
                        // the message is only logged, so the default styling is kept.
                        VoiceAssistantBus.getDefault().postSticky(
                                new TitleBackgroundEvent(backgroundImages.getTopBgImg(),
                                        backgroundImages.getBottomBgImg()));
                    }
                });
    }

    public static TitleBackground parseBackground(String response) {
        return ZnkfJsonParser.parseBackgroundImages(response);
    }

    /**
     * 加载问句列表
     */
    public void loadQuestionList() {
        // Sends the entrance user as userId. As in loadShortcuts, the entrance info is used
        // without a null check.
        RequestInfo request = new RequestInfo.Builder().url(ConfigManager.getInstance()
                .getUrl("znkf_question_list_url"))
                .putParam("userId", AppConfig.getInstance().getEntranceInfo().getUser())
                .putParam("sdk_version", DisplayUtils.getSdkVersion())
                .build();
        FineHttp.get().newObservable(request)
                .map(ZnkfDataHandle::parseQuestionList)
                .subscribe(ZnkfDataHandle::postQuestionList);
    }

    public static List parseQuestionList(String response) {
        return ZnkfJsonParser.parseQuestionItems(response);
    }

    public static void postQuestionList(List items) {
        // Posted non-sticky, unlike the title and shortcut events.
        VoiceAssistantBus.getDefault().post(new QuestionListEvent(items));
    }

    // 发送空内容的手动模式内容变更事件
    public static class ManualModeTask implements Runnable {

        @Override
        public void run() {
            // Posts the empty string under manual_mode_content_change, the same tag
            // LenovoQueryTask uses to post the query text.
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(
                            ""),
                    new String[]{"manual_mode_content_change"});
        }
    }

    // 请求联想词并发送结果
    public static class LenovoQueryTask implements Runnable {

        /**
         * The text the lookup was scheduled for. It is sent as queryName and returned in
         * LenovoEvent alongside the results.
         */
        public String queryName;

        public LenovoQueryTask(String queryName) {
            this.queryName = queryName;

        }

        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            map.put("queryName", queryName);
            // channel is fixed to android here, while the other requests send the configured
            // channel.
            map.put("channel", "android");
            // fetchLenovoList blocks this pool thread until the response arrives and yields at
            // most three items.
            List<LenovoItem> items = ZnkfJsonParser.fetchLenovoList(
                    ConfigManager.getInstance().getUrl("znkf_lenovo_url"), map);
            VoiceAssistantBus.getDefault().post(new LenovoEvent(
                    items, queryName));
            // While voice input is active, the query text is also posted as manual-mode content.
            // This is the counterpart of ManualModeTask's empty post.
            if (BaseInputBar.isVoiceActive) {
                VoiceAssistantBus.getDefault().post(new ContentChangeEvent(
                                queryName),
                        new String[]{"manual_mode_content_change"});
            }
        }
    }
}
