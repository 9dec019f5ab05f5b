/*
 * Feeds page commands into the bridge and checks the bus events they turn into, along with any
 * reply or stored setting. One Listener is registered on the process-wide bus for each test and
 * unregistered afterwards. Flag events are recorded as "method=value" strings so that one list
 * equality checks order, routing and value together, while tag and question events are kept whole
 * for field checks. Page commands go through BridgeTestPage, which idles the main looper so posted
 * work has run before each assertion.
 */
package com.evtanix.znkflib.component.webview.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.QuestionListChangedEvent;
import event.RecommendTagEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.BottomTag;
import model.QuestionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.SpUtils;

/**
 * Page commands that the app turns into bus events for the chat screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public class JsEventCommandsTest {

    private BridgeTestPage page;
    private final Listener listener = new Listener();

    /**
     * Each method listens for one specifyMethod name; since all take a BooleanEvent, the name
     * alone decides which method receives a post.
     */
    public static class Listener {
        final List<String> got = new ArrayList<>();
        RecommendTagEvent tags;
        QuestionData question;

        @VSubscribe(specifyMethod = "input_receive_content")
        public void content(ContentChangeEvent e) { got.add("input_receive_content=" + e.content); }
        @VSubscribe(specifyMethod = "input_send_btn_status")
        public void sendStatus(BooleanEvent e) { got.add("input_send_btn_status=" + e.value); }
        @VSubscribe(specifyMethod = "input_mode_change")
        public void mode(BooleanEvent e) { got.add("input_mode_change=" + e.value); }
        @VSubscribe(specifyMethod = "send_mode_img")
        public void sendMode(BooleanEvent e) { got.add("send_mode_img=" + e.value); }
        @VSubscribe(specifyMethod = "page_clickable")
        public void page(BooleanEvent e) { got.add("page_clickable=" + e.value); }
        @VSubscribe(specifyMethod = "input_clickable")
        public void input(BooleanEvent e) { got.add("input_clickable=" + e.value); }
        @VSubscribe(specifyMethod = "setting_clickable")
        public void setting(BooleanEvent e) { got.add("setting_clickable=" + e.value); }
        @VSubscribe(specifyMethod = "recommend_hidden")
        public void recommend(BooleanEvent e) { got.add("recommend_hidden=" + e.value); }
        @VSubscribe(specifyMethod = "input_showed")
        public void inputShowed(BooleanEvent e) { got.add("input_showed=" + e.value); }
        @VSubscribe(specifyMethod = "reload_page_by_client")
        public void reload(BooleanEvent e) { got.add("reload_page_by_client=" + e.value); }
        @VSubscribe(specifyMethod = "title_bar_click_back")
        public void back(BackEvent e) { got.add("title_bar_click_back"); }
        /**
         * Untagged subscribers keep only the latest event for field checks.
         */
        @VSubscribe
        public void tags(RecommendTagEvent e) { tags = e; }
        @VSubscribe
        public void question(QuestionListChangedEvent e) { question = e.questionData; }
    }

    @Before
    public void setUp() {
        page = new BridgeTestPage();
        // The bus is process-wide, so registration is undone in tearDown to keep later tests from
        // seeing stale listeners.
        VoiceAssistantBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(listener);
        page.close();
    }

    @Test
    public void receiveQuestionFillsTheInputBar() {
        page.send("receiveQuestion", "{\"question\":\"开户流程\"}");
        assertEquals(List.of("input_receive_content=开户流程"), listener.got);
    }

    @Test
    public void flagCommandsPostTheirFlags() {
        // Boolean, the string "true" and the number 1 all come out as true, as the expected list
        // shows.
        page.send("receiveSendStatus", "{\"send_status\":true}");
        // sendFlag is reported as send_mode_img.
        page.send("sendFlag", "{\"bSend\":\"true\"}");
        page.send("changePageClickable", "{\"bClickable\":1}");
        page.send("changeInputViewClickable", "{\"bClickable\":false}");
        page.send("changeSettingClickable", "{\"bClickable\":true}");
        page.send("changeRecommendHidden", "{\"bHidden\":true}");
        // reloadPageByClient needs no data and always posts true.
        page.send("reloadPageByClient", "{}");
        assertEquals(List.of("input_send_btn_status=true", "send_mode_img=true", "page_clickable=true",
                "input_clickable=false", "setting_clickable=true", "recommend_hidden=true",
                "reload_page_by_client=true"), listener.got);
    }

    @Test
    public void backCommandsGoBackLikeTheTitleBar() {
        // Both commands raise the same event the title bar's back button does.
        page.send("clientGoBack", "{}");
        page.send("virtualHumanBack", "{}");
        assertEquals(List.of("title_bar_click_back", "title_bar_click_back"), listener.got);
    }

    @Test
    public void changeToSocketSwitchesToManualAnswersAndRemembersIt() {
        page.send("changeToSocket", "{\"bSocket\":true}");
        assertEquals(List.of("input_mode_change=true"), listener.got);
        // The reply is a JSON string inside a JS string, so its quotes appear escaped with a
        // backslash.
        assertTrue(page.lastScript(), page.lastScript().contains("\\\"responseId\\\":\\\"cb1\\\""));
        assertTrue(page.lastScript().contains("\\\"responseData\\\":\\\"0\\\""));
        // The manual mode is also written to preferences under "znkf_manual", so it outlives this
        // page.
        assertTrue(SpUtils.getBoolean(page.activity, "znkf_manual", "znkf_manual", false));
    }

    @Test
    public void showSdkInputRecommendAnswersWithTheInputBarHeightAfterHalfASecond() {
        // The height is read from a static field, so it has to be set before the command arrives.
        ShowSDKInputRecommend.inputBarHeight = 48;
        page.send("showSDKInputRecommend", "{\"bHidden\":false}");
        assertEquals(List.of("input_showed=false"), listener.got);
        // Right after the command only the bus event has happened; the reply is still waiting in a
        // 500 ms delay.
        assertEquals(null, page.lastScript());
        // Advancing the clock by the delay releases the reply carrying the height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.lastScript(), page.lastScript().contains("\\\"inputRecommendHeight\\\":48"));
    }

    @Test
    public void receiveRecommendTagsDropsDeletedTagsAndKeepsSubTagsOfComplexOnes() {
        page.send("receiveRecommendTags", "{\"code\":0,\"data\":["
                + "{\"labelModel\":\"2\",\"labelName\":\"热门\",\"isDelete\":\"false\",\"id\":\"7\","
                + "\"subLabelList\":[{\"question\":\"q1\",\"sublabelName\":\"s1\"}]},"
                + "{\"labelModel\":\"1\",\"labelName\":\"旧\",\"isDelete\":\"true\"}]}");
        // The tag whose isDelete is the string "true" is dropped, leaving one.
        assertEquals(1, listener.tags.tags.size());
        BottomTag tag = listener.tags.tags.get(0);
        assertEquals("热门", tag.getLabelName());
        // The tag's id becomes its statistics id.
        assertEquals("7", tag.getStatisticsId());
        // The subLabelList of the tag with labelModel "2" is kept, with sublabelName read into
        // getSubLabelName.
        assertEquals("s1", tag.getSubTags().get(0).getSubLabelName());
    }

    @Test
    public void receiveNotUnderstandContentOffersTheChoices() {
        page.send("receiveNotUnderstandContent", "{\"question\":\"q\",\"titleContent\":\"您是想问\","
                + "\"titleImageUrl\":\"https://img.test/t.png\",\"selectList\":[{\"type\":\"a\",\"text\":\"选项A\"}]}");
        assertEquals("您是想问", listener.question.getTitle());
        assertEquals("选项A", listener.question.getEntries().get(0).getContent());
        // Nothing is selected at first, so the index starts at -1.
        assertEquals(-1, listener.question.getSelectedIndex());
    }
}
