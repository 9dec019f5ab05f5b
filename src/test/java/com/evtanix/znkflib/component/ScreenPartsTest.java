/*
 * Builds each chat-screen part inside a FrameLayout root in a Robolectric activity and drives it
 * the way a user or the bus would. Every test relies on two things from setUp: an AppConfig built
 * with the application context, and a Recorder registered on the default VoiceAssistantBus. Taps
 * are checked through the tag strings the Recorder collects, and shown state through view fields
 * and visibility. The main looper is idled after inflating or showing so that posted work has run
 * before the assertions.
 */
package com.evtanix.znkflib.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.component.bottomtag.BottomTagList;
import com.evtanix.znkflib.component.lenovo.LenovoList;
import com.evtanix.znkflib.component.shortcut.EntryList;
import com.evtanix.znkflib.component.shortcut.EntryPopup;
import com.evtanix.znkflib.component.title.TitleBar;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.log.LogWindowService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import event.BackEvent;
import event.BooleanEvent;
import event.ContentChangeEvent;
import event.EntrySelectedEvent;
import event.RecommendEvent;
import event.TagClickEvent;
import model.BottomTag;
import model.LenovoItem;
import model.ShortcutEntry;
import model.TitleConfig;
import secondary.SecondaryPopup;

/**
 * The chat screen's parts as BaseZnkfView inflates and drives them: title bar, bottom tags and
 * their sub-tag popup, shortcut panel, suggestion list, debug log window.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPartsTest {

    public static class Recorder {
        public final List<String> posts = new ArrayList<>();

        @VSubscribe(specifyMethod = "title_bar_click_back")
        public void back(BackEvent e) {
            posts.add("back");
        }

        @VSubscribe(specifyMethod = "title_bar_click_setting")
        public void setting(BackEvent e) {
            posts.add("setting");
        }

        @VSubscribe(specifyMethod = "title_bar_click_title")
        public void title(BackEvent e) {
            posts.add("title");
        }

        @VSubscribe
        public void tag(TagClickEvent e) {
            posts.add("tag " + e.position + " " + e.tag.getLabelName());
        }

        @VSubscribe(specifyMethod = "tag_sub_click_item")
        public void subTag(TagClickEvent e) {
            posts.add("sub " + e.getLabel().getLabelName() + " " + e.item.getQuestion());
        }

        @VSubscribe
        public void entry(EntrySelectedEvent e) {
            posts.add("entry " + e.name + " " + e.url);
        }

        @VSubscribe(specifyMethod = "input_receive_content")
        public void receive(ContentChangeEvent e) {
            posts.add("input " + e.content);
        }
    }

    private Activity activity;
    private FrameLayout root;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Built before any view is inflated so that parts reading AppConfig find it; tearDown
        // clears it again.
        AppConfig.instance = new ZnkfConfig().setAppContext(RuntimeEnvironment.getApplication()).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // The bus is process-wide, so tearDown must unregister the recorder or it would keep
        // collecting posts in later tests.
        VoiceAssistantBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        root.removeAllViews();
        VoiceAssistantBus.getDefault().unregister(recorder);
        AppConfig.instance = null;
    }

    /**
     * Runs tasks queued on the main looper, such as a popup being shown or posted layout work, so
     * state is settled before it is checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inflating against root gives the view FrameLayout layout params, while attachToRoot is false
     * so that addView can attach it explicitly before idling.
     */
    private View inflate(int layout) {
        View view = LayoutInflater.from(activity).inflate(layout, root, false);
        root.addView(view);
        idle();
        return view;
    }

    /**
     * Each extra question becomes a SubTag labelled "sub " plus the question, with the question
     * itself as its payload; tag("Fees", "2", "x") yields one SubTag labelled "sub x".
     */
    private static BottomTag tag(String name, String type, String... subQuestions) {
        BottomTag tag = new BottomTag();
        tag.setLabelName(name);
        tag.setLabelModel(type);
        tag.setRedPoint("0");
        for (String q : subQuestions) {
            BottomTag.SubTag sub = new BottomTag.SubTag();
            sub.setSublabelName("sub " + q);
            sub.setQuestion(q);
            tag.getSubTags().add(sub);
        }
        return tag;
    }

    @Test
    public void titleBarShowsTheTitleConfigAndPostsItsTaps() {
        TitleConfig config = new TitleConfig();
        config.setTitle("Service desk");
        // Posted as sticky before the bar exists; the title only appears because the bar receives
        // this stored config once it is inflated and subscribes.
        VoiceAssistantBus.getDefault().postSticky(new RecommendEvent(config));
        TitleBar bar = (TitleBar) inflate(R.layout.znkf_view_title_bar);

        View middle = bar.middleContainer.getChildAt(0);
        assertEquals("Service desk", ((TextView) middle).getText().toString());
        bar.leftContainer.performClick();
        bar.rightContainer.performClick();
        middle.performClick();
        assertEquals(List.of("back", "setting", "title"), recorder.posts);

        bar.setSecondPageTitle(activity, "Second");
        assertEquals("Second", ((TextView) bar.middleContainer.getChildAt(0)).getText().toString());
        // refreshMiddleView brings back the very view that was shown before the second-page title,
        // not a new copy.
        bar.refreshMiddleView();
        assertSame(middle, bar.middleContainer.getChildAt(0));

        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "title_bar_setting_visibility");
        assertEquals(View.GONE, bar.rightContainer.getVisibility());
        VoiceAssistantBus.getDefault().post(new BooleanEvent(false), "setting_clickable");
        assertFalse(bar.rightContainer.isClickable());

        // A config with no title makes the bar show an image in the middle instead of text.
        VoiceAssistantBus.getDefault().post(new RecommendEvent(new TitleConfig()));
        assertTrue(bar.middleContainer.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void bottomTagsShowAndTheSubTagPopupSendsItsPick() {
        BottomTagList list = (BottomTagList) inflate(R.layout.znkf_layout_bottom_tag);
        List<BottomTag> tags = List.of(tag("Accounts", "1"), tag("Fees", "2", "fee of a trade", "fee of a transfer"));
        list.setTags(tags);
        assertEquals(2, list.tagContainer.getChildCount());
        View second = list.tagContainer.getChildAt(1);
        assertEquals("Fees", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
        // The red point shows after setTags and becomes invisible once the tag is clicked.
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_red_point).getVisibility());
        second.performClick();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_red_point).getVisibility());

        SecondaryPopup popup = new SecondaryPopup(activity);
        // Index 1 picks "Fees", so the popup lists its two sub-tags.
        popup.show(root, tags, 1);
        idle();
        assertTrue(popup.isShowing());
        ListView subs = popup.listView;
        // A ListView only creates child views after measure and layout; without them getChildAt(1)
        // would be null and the click could not be made.
        subs.measure(0, 0);
        subs.layout(0, 0, 1000, 1000);
        assertEquals(2, subs.getAdapter().getCount());
        // Adapter items are the sub-tag labels, not the questions; the click posts the question
        // instead.
        assertEquals("sub fee of a transfer", subs.getAdapter().getItem(1));
        subs.performItemClick(subs.getChildAt(1), 1, 1);
        assertFalse(popup.isShowing());
        assertEquals(List.of("tag 1 Fees", "sub Fees fee of a transfer"), recorder.posts);
    }

    @Test
    public void shortcutPanelPagesEntriesAddsUploadEntriesAndPostsAPick() {
        EntryPopup popup = new EntryPopup(root);
        List<ShortcutEntry> entries = new ArrayList<>();
        // Seven entries plus the two the registered EntryList adds make nine. With eight entries
        // per page that gives two pages holding 8 and 1, and the page indicator counts two.
        for (int i = 0; i < 7; i++) {
            ShortcutEntry entry = new ShortcutEntry();
            entry.setName("e" + i);
            entry.setLink("https://example.test/" + i);
            entries.add(entry);
        }
        // robot mode: the registered EntryList adds the upload entries (znkf_default_add_upload_icon_and_file is "0")
        AppConfig.getInstance().getShortcutCallBack().prepareEntries(entries);
        assertEquals(9, entries.size());
        // The last added upload entry carries a fixed name set inside the library.
        assertEquals("上传文件", entries.get(8).getName());
        popup.updateEntries(entries);
        popup.setVisible(true);
        idle();
        assertTrue(popup.isShowing());
        EntryList list = popup.entryList;
        assertEquals(2, list.pages.size());
        assertEquals(2, list.pageIndex.getCount());
        assertEquals(8, list.pages.get(0).getAdapter().getCount());
        assertEquals(1, list.pages.get(1).getAdapter().getCount());

        GridView first = list.pages.get(0);
        // The item view comes straight from the adapter, so the tap needs no layout of the grid;
        // it closes the popup and posts the entry's name and link.
        View item = first.getAdapter().getView(2, null, first);
        assertEquals("e2", ((TextView) item.findViewById(R.id.textView)).getText().toString());
        item.performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of("entry e2 https://example.test/2"), recorder.posts);

        // agent mode: the upload entries are taken off again
        AppConfig.getInstance().getShortcutCallBack().setCustomEntries(entries);
        // setCustomEntries removes the two added entries from the same list, bringing it from nine
        // back to seven.
        assertEquals(7, entries.size());
    }

    @Test
    public void suggestionsMarkTheKeywordAndAPickFillsTheInput() {
        LenovoList list = (LenovoList) inflate(R.layout.znkf_layout_lenovo_list);
        LenovoItem item = new LenovoItem();
        item.setLenovoText("how to open an account");
        // "account" starts at index 15 of "how to open an account", so the one colour span must
        // begin there.
        list.updateList(List.of(item), "account");
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, list.getLayoutParams().height);
        TextView row = (TextView) list.adapter.getView(0, null, list.listView).findViewById(R.id.tv_simple);
        Spanned text = (Spanned) row.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(15, text.getSpanStart(spans[0]));
        row.performClick();
        // Picking a suggestion collapses the list to height 0, after it was WRAP_CONTENT while
        // showing items, and posts the text for the input.
        assertEquals(0, list.getLayoutParams().height);
        assertEquals(List.of("input how to open an account"), recorder.posts);
    }

    @Test
    public void debugLogWindowShowsOverOtherWindowsUntilStopped() {
        // Creating the service alone must add exactly one overlay window; destroying it must
        // remove that window.
        org.robolectric.android.controller.ServiceController<LogWindowService> service =
                Robolectric.buildService(LogWindowService.class).create();
        org.robolectric.shadows.ShadowWindowManagerImpl windows =
                org.robolectric.shadow.api.Shadow.extract(service.get().getSystemService(Activity.WINDOW_SERVICE));
        assertEquals(1, overlays(windows));
        service.destroy();
        idle();
        assertEquals(0, overlays(windows));
    }

    /**
     * Counts only windows of the application-overlay type, so other views the window manager holds
     * do not affect the count.
     */
    private static long overlays(org.robolectric.shadows.ShadowWindowManagerImpl windows) {
        return windows.getViews().stream().filter(v -> ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type
                == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).count();
    }
}
