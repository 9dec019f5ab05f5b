/*
 * Exercises ZnkfDataHandle's chat-page jobs end to end against a local BackendServer. The
 * znkf.znkf_server property points at that server before ConfigManager.init. Each test reads the
 * events the handle posts on VoiceAssistantBus through a registered Receiver. Results are awaited
 * by sleeping and idling the Robolectric main looper until the receiver holds something, so posts
 * to the main thread get delivered. Sticky title, shortcut and background events are removed
 * before and after each test, because a leftover sticky event would reach the next receiver as
 * soon as it registers.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.RequestInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import backend.BackendServer;
import config.AppConfig;
import config.ConfigManager;
import event.ContentChangeEvent;
import event.LenovoEvent;
import event.QuestionListEvent;
import event.RecommendEvent;
import event.ShortcutsEvent;
import event.TitleBackgroundEvent;
import model.ShortcutEntry;

/**
 * The chat page's data jobs, each through ZnkfDataHandle against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZnkfDataHandleTest {

    /** Plays the chat screen's receivers. */
    public static class Receiver {
        /**
         * Every general event, in arrival order; await removes from the front, so tests consume
         * them one at a time.
         */
        final List<Object> events = new ArrayList<>();
        /**
         * Delete and manual-mode contents are kept apart from events because both arrive as
         * ContentChangeEvent and are told apart only by specifyMethod.
         */
        final List<String> deleted = new ArrayList<>();
        final List<String> manual = new ArrayList<>();

        /**
         * Sticky subscriptions also receive the last posted event of the type at registration,
         * which the cached-title test relies on.
         */
        @VSubscribe(sticky = true)
        public void onTitle(RecommendEvent e) {
            events.add(e);
        }

        @VSubscribe(sticky = true)
        public void onShortcuts(ShortcutsEvent e) {
            events.add(e);
        }

        @VSubscribe(sticky = true)
        public void onBackground(TitleBackgroundEvent e) {
            events.add(e);
        }

        @VSubscribe
        public void onLenovo(LenovoEvent e) {
            events.add(e);
        }

        @VSubscribe
        public void onQuestions(QuestionListEvent e) {
            events.add(e);
        }

        @VSubscribe(specifyMethod = "question_delete_to_h5")
        public void onDeleted(ContentChangeEvent e) {
            deleted.add(e.content);
        }

        @VSubscribe(specifyMethod = "manual_mode_content_change")
        public void onManual(ContentChangeEvent e) {
            manual.add(e.content);
        }
    }

    private BackendServer server;
    private Receiver receiver;
    /**
     * JUnit makes a new test instance for each test, so each test gets its own handle and no
     * scheduled task carries over.
     */
    private final ZnkfDataHandle handle = new ZnkfDataHandle();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // Set before useContext so that init builds URLs against this server's port.
        System.setProperty("znkf.znkf_server", server.baseUrl());
        useContext(app);
        // Cleared before registering, since a sticky event from an earlier test would go straight
        // into the new receiver.
        removeStickyEvents();
        receiver = new Receiver();
        VoiceAssistantBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(receiver);
        removeStickyEvents();
        // A static flag that the manual-mode test sets, reset here so it does not carry into other
        // tests.
        BaseInputBar.isVoiceActive = false;
        server.stop();
        System.clearProperty("znkf.znkf_server");
    }

    private static void removeStickyEvents() {
        VoiceAssistantBus.getDefault().removeStickyEvent(RecommendEvent.class);
        VoiceAssistantBus.getDefault().removeStickyEvent(ShortcutsEvent.class);
        VoiceAssistantBus.getDefault().removeStickyEvent(TitleBackgroundEvent.class);
    }

    private void useContext(Context context) {
        // Rebuilds the app config on the given context with a channel, user u1 and entrance e1. It
        // then re-runs init so URLs and resource strings come from that context.
        AppConfig.instance = new ZnkfConfig().setAppContext(context).setAnsChannel("chan").build();
        EntranceInfo info = new EntranceInfo();
        info.setUser("u1");
        info.setEntranceId("e1");
        AppConfig.getInstance().setEntranceInfo(info);
        ConfigManager.getInstance().init();
    }

    @Test
    public void titleArrivesStickyAndIsServedFromCacheWhileItsDurationLasts() throws Exception {
        handle.loadTitle();
        RecommendEvent title = await(RecommendEvent.class);
        assertEquals("智能客服", title.data.getTitle());
        assertEquals(List.of("如何开户", "交易时间是什么时候", "如何修改密码"), title.data.getRecommendQuestions());

        Receiver later = new Receiver();
        VoiceAssistantBus.getDefault().register(later);
        // The later receiver already holds one event right after register, so the sticky title is
        // delivered during registration itself.
        VoiceAssistantBus.getDefault().unregister(later);
        assertEquals(1, later.events.size());

        // With the server gone, a second load can only succeed from the title cached on the first.
        server.stop();
        handle.loadTitle();
        assertEquals("智能客服", await(RecommendEvent.class).data.getTitle());
    }

    @Test
    public void titleLoadsWithoutEntranceInfo() throws Exception {
        // A null entrance info must not block the request; the title still arrives.
        AppConfig.getInstance().setEntranceInfo(null);
        handle.loadTitle();
        assertEquals("智能客服", await(RecommendEvent.class).data.getTitle());
    }

    @Test
    public void shortcutsArriveInOrderAndAreCached() throws Exception {
        handle.loadShortcuts();
        List<ShortcutEntry> shortcuts = await(ShortcutsEvent.class).shortcuts;
        assertEquals(List.of("我的问句", "开户", "人工客服"), names(shortcuts));
        assertEquals("qs-open_account", shortcuts.get(1).getValue());

        // After a load, the cache duration stored in the _sp_znkf preferences must be positive,
        // and getCachedShortcuts must return the same names in the same order.
        assertTrue(app.getSharedPreferences("_sp_znkf", Context.MODE_PRIVATE).getLong("znkf_short_cache_duration", 0) > 0);
        assertEquals(names(shortcuts), names(handle.getCachedShortcuts()));
    }

    @Test
    public void titleBackgroundArrivesSticky() throws Exception {
        handle.fetchTitleBackground();
        TitleBackgroundEvent background = await(TitleBackgroundEvent.class);
        assertEquals(server.baseUrl() + "/static/title_top.png", background.imageUrl);
        assertEquals(server.baseUrl() + "/static/title_bottom.png", background.bottomImageUrl);
    }

    @Test
    public void suggestionsComeAfterTheDelayForTheLastTextOnly() throws Exception {
        // Two quick queries lead to one event, for the second text only. After 800 ms more,
        // nothing else has arrived.
        handle.scheduleLenovoQuery("如");
        handle.scheduleLenovoQuery("如何");
        LenovoEvent lenovo = await(LenovoEvent.class);
        assertEquals("如何", lenovo.keyword);
        assertEquals(2, lenovo.results.size());
        assertTrue(lenovo.results.get(0).getText().contains("如何"));
        settle(800);
        assertTrue(receiver.events.isEmpty());

        handle.scheduleLenovoQuery("开户");
        // Cancelling right after scheduling keeps the query from ever posting.
        handle.cancelLenovoTask();
        settle(800);
        assertTrue(receiver.events.isEmpty());
    }

    @Test
    public void suggestionsSwitchOffWithZero() throws Exception {
        // Wraps the application so its resources return "0" for the suggestion switch string.
        // useContext then re-runs init under this wrapper.
        useContext(new ContextWrapper(app) {
            final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                    app.getResources().getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.znkf_lenovo_switch ? "0" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return resources;
            }
        });
        handle.scheduleLenovoQuery("如何");
        // With the switch at zero, no task is even scheduled.
        assertNull(handle.lenovoFuture);
        settle(800);
        assertTrue(receiver.events.isEmpty());
    }

    @Test
    public void myQuestionsAreListedAndDeleted() throws Exception {
        // Asked as AppRequest.getAnswer asks it.
        FineHttp.get().newCall(new RequestInfo.Builder()
                .url(ConfigManager.getInstance().getUrl("center_answer_url"))
                .putParam("question", "交易时间").putParam("user_id", "u1").build()).execute();

        // The question asked above for user u1 must be the one entry listed.
        handle.loadQuestionList();
        QuestionListEvent list = await(QuestionListEvent.class);
        assertEquals(1, list.questions.size());
        assertEquals("交易时间", list.questions.get(0).getQuestion());

        // The second argument is posted back unchanged as the delete event's content.
        handle.deleteQuestion(list.questions.get(0).getId(), "[\\\"交易时间\\\"]");
        waitFor(() -> !receiver.deleted.isEmpty());
        assertEquals("[\\\"交易时间\\\"]", receiver.deleted.get(0));
        handle.loadQuestionList();
        assertTrue(await(QuestionListEvent.class).questions.isEmpty());

        // Deleting the same id again posts no second delete event; settle allows time for any
        // stray post.
        handle.deleteQuestion(list.questions.get(0).getId(), "again");
        settle(300);
        assertEquals(1, receiver.deleted.size());
    }

    @Test
    public void manualModeContentIsClearedOnlyWhileVoiceIsActive() throws Exception {
        // With voice inactive, no clear is scheduled.
        handle.scheduleManualModeContent();
        assertNull(handle.manualModeFuture);

        BaseInputBar.isVoiceActive = true;
        handle.scheduleManualModeContent();
        waitFor(() -> !receiver.manual.isEmpty());
        // The clear posts an empty string as the manual-mode content.
        assertEquals(List.of(""), receiver.manual);

        // A suggestion query drops every clear still pending, however often it was scheduled.
        receiver.manual.clear();
        // Two clears and then a query: 2500 ms later the only manual-mode content is the query's
        // text, so neither clear ever ran.
        handle.scheduleManualModeContent();
        handle.scheduleManualModeContent();
        handle.scheduleLenovoQuery("如何");
        settle(2500);
        assertEquals(List.of("如何"), receiver.manual);
    }

    private static List<String> names(List<ShortcutEntry> entries) {
        List<String> names = new ArrayList<>();
        for (ShortcutEntry entry : entries) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * Takes the oldest event and fails if it is not the expected type, so an unexpected event
     * ahead of it breaks the test rather than being skipped.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        waitFor(() -> !receiver.events.isEmpty());
        Object event = receiver.events.remove(0);
        assertEquals(type, event.getClass());
        return type.cast(event);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
     * main-thread posts run. It fails with "timed out" if the condition still does not hold.
     */
    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.get());
    }

    /**
     * A fixed wait and one idle, used to show that nothing further arrives.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
