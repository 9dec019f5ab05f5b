/*
 * Checks how VoiceAssistantBus routes events to @VSubscribe methods, using Child, which declares
 * nothing and inherits every handler from Base. Tagged posts reach only methods whose
 * specifyMethod matches the tag, and untagged posts reach untagged methods by event type. Sticky
 * events are replayed on register, and posts from a worker thread run on the main looper. The bus
 * is the shared default instance, so tearDown unregisters child and clears the sticky
 * RecommendEvent to keep the tests independent.
 */
package com.evtanix.znkflib.support.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import event.BooleanEvent;
import event.ContentChangeEvent;
import event.RecommendEvent;
import model.TitleConfig;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantBusTest {

    public static class Base {
        /**
         * Each delivery is recorded as "prefix:value", so the assertions show which handler got
         * which event.
         */
        public final List<String> got = new ArrayList<>();
        /**
         * Records the thread the untagged ContentChangeEvent handler last ran on, for the
         * main-thread check.
         */
        public Thread thread;

        @VSubscribe(specifyMethod = "input_click_send")
        public void onSend(ContentChangeEvent e) {
            got.add("send:" + e.content);
        }

        @VSubscribe
        public void onAny(ContentChangeEvent e) {
            got.add("plain:" + e.content);
            thread = Thread.currentThread();
        }

        /**
         * Only this sticky method receives a replayed RecommendEvent on register; onTitleLive,
         * which is not sticky, gets nothing from the replay.
         */
        @VSubscribe(sticky = true)
        public void onTitle(RecommendEvent e) {
            got.add("title:" + e.data.getTitle());
        }

        @VSubscribe
        public void onTitleLive(RecommendEvent e) {
            got.add("live:" + e.data.getTitle());
        }

        @VSubscribe(specifyMethod = "page_clickable")
        public void onFlag(BooleanEvent e) {
            got.add("flag:" + e.value);
        }
    }

    /** Receives only through the public methods it inherits. */
    public static class Child extends Base {
    }

    /**
     * The default bus is shared by all tests, which is why tearDown must undo registration and
     * sticky state.
     */
    private final VoiceAssistantBus bus = VoiceAssistantBus.getDefault();
    private final Child child = new Child();

    @After
    public void tearDown() {
        bus.unregister(child);
        bus.removeStickyEvent(RecommendEvent.class);
    }

    @Test
    public void tagsPickTaggedMethodsAndUntaggedPostsGoByType() {
        bus.register(child);
        bus.post(new ContentChangeEvent("a"), "input_click_send");
        bus.post(new ContentChangeEvent("b"));
        bus.post(new ContentChangeEvent("c"), "other_tag");
        bus.post(new BooleanEvent(true), new String[]{"page_clickable"});
        bus.post(new BooleanEvent(false));
        // Trace: "a" with its matching tag reaches onSend only; untagged "b" reaches onAny only;
        // "c" with an unknown tag reaches nothing; tagged true reaches onFlag; untagged false
        // finds no untagged BooleanEvent handler.
        assertEquals(List.of("send:a", "plain:b", "flag:true"), child.got);

        bus.unregister(child);
        bus.post(new ContentChangeEvent("d"));
        // The size is still 3, so once unregistered the child receives nothing.
        assertEquals(3, child.got.size());
    }

    @Test
    public void stickyEventIsReplayedOnRegisterToStickyMethodsOnly() {
        TitleConfig first = new TitleConfig();
        first.setTitle("old");
        TitleConfig second = new TitleConfig();
        second.setTitle("new");
        bus.postSticky(new RecommendEvent(first));
        // The second sticky post of the same type replaces the first, so only "new" is replayed.
        bus.postSticky(new RecommendEvent(second));

        bus.register(child);
        assertEquals(List.of("title:new"), child.got);

        bus.unregister(child);
        bus.removeStickyEvent(RecommendEvent.class);
        Child later = new Child();
        // After removeStickyEvent, a new register gets no replay at all.
        bus.register(later);
        bus.unregister(later);
        assertTrue(later.got.isEmpty());
    }

    @Test
    public void postsFromOtherThreadsAreDeliveredOnTheMainThread() throws Exception {
        bus.register(child);
        Thread worker = new Thread(() -> bus.post(new ContentChangeEvent("x")));
        worker.start();
        worker.join();
        // An event posted off the main thread is queued; nothing is delivered until the main
        // looper is idled.
        assertTrue(child.got.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("plain:x"), child.got);
        assertEquals(Looper.getMainLooper().getThread(), child.thread);
    }
}
