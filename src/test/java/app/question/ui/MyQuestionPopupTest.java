/*
 * Drives MyQuestionPopup under Robolectric with two saved questions, ids 7 and 9, and records what
 * it announces on the default VoiceAssistantBus. setUp registers a Receiver before the popup is
 * shown, so each test starts with an empty record and an open popup over a real activity window.
 * tearDown unregisters the Receiver so later tests on the shared bus see nothing from this one.
 * Each test clicks views inside the popup, runs the main looper, then checks the Receiver's record
 * and the caller's own question list, which the popup changes in place.
 */
package app.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import event.ContentChangeEvent;
import event.VoiceQuestionEvent;
import model.QuestionItem;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionPopupTest {

    /**
     * Flattens each announcement into one entry of got. A sent question keeps its text; a deletion
     * becomes its id field, a space and its question field.
     */
    public static class Receiver {
        public final List<Object> got = new ArrayList<>();

        /**
         * Only posts tagged "question_send" reach this method; other ContentChangeEvent posts are
         * not recorded here.
         */
        @VSubscribe(specifyMethod = "question_send")
        public void onSend(ContentChangeEvent event) {
            got.add(event.content);
        }

        @VSubscribe
        public void onDelete(VoiceQuestionEvent event) {
            got.add(event.id + " " + event.question);
        }
    }

    private final Receiver receiver = new Receiver();
    private Activity activity;
    private MyQuestionPopup popup;
    /**
     * Kept so tests can check that deletions remove items from the same list the popup was given.
     */
    private List<QuestionItem> questions;

    @Before
    public void setUp() {
        VoiceAssistantBus.getDefault().register(receiver);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        questions = new ArrayList<>();
        for (String[] q : new String[][]{{"7", "How do I open an account"}, {"9", "Trading hours"}}) {
            QuestionItem item = new QuestionItem();
            item.setId(q[0]);
            item.setQuestion(q[1]);
            questions.add(item);
        }
        popup = new MyQuestionPopup(activity);
        popup.show(activity.getWindow().getDecorView(), questions);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(receiver);
    }

    /**
     * Builds a fresh row for the position with no view to reuse. Its click handlers belong to that
     * position's item, even though it is not the row laid out in the list.
     */
    private View row(int position) {
        ListView list = popup.getContentView().findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tappingAQuestionSendsItAndCloses() {
        assertTrue(popup.isShowing());
        row(1).findViewById(R.id.rl_question_item).performClick();
        // Runs the work queued on the main looper, so bus deliveries and the dismissal happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Trading hours"), receiver.got);
        assertFalse(popup.isShowing());
    }

    @Test
    public void deletingTheCheckedQuestionsAnnouncesThemAndEmptiesTheList() {
        View content = popup.getContentView();
        content.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.rl_delete).getVisibility());
        // Nothing checked: delete does nothing.
        assertFalse(content.findViewById(R.id.btn_delete).isClickable());

        content.findViewById(R.id.cb_all).performClick();
        content.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With both rows checked, the popup sends one event, not one per item. The ids 7 and 9 are
        // joined as "7,9", and the questions come as JSON array text whose quotes carry a
        // backslash.
        assertEquals(List.of("7,9 [\\\"How do I open an account\\\",\\\"Trading hours\\\"]"), receiver.got);
        assertTrue(questions.isEmpty());
        assertEquals(View.VISIBLE, content.findViewById(R.id.ll_no_collection).getVisibility());
    }

    @Test
    public void theRowDeleteButtonDeletesOnlyItsQuestion() {
        row(0).findViewById(R.id.btn_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("7 [\\\"How do I open an account\\\"]"), receiver.got);
        assertEquals(1, questions.size());
    }

    @Test
    public void checksMadeInEditModeAreDroppedWhenItEnds() {
        View edit = popup.getContentView().findViewById(R.id.tv_edit);
        // tv_edit toggles edit mode: this click enters it, and the second click leaves it.
        edit.performClick();
        row(1).findViewById(R.id.cb_item).performClick();
        edit.performClick();
        row(0).findViewById(R.id.btn_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 1 was checked during edit mode, yet only question 7 is announced and question 9
        // stays, so leaving edit mode dropped the check.
        assertEquals(List.of("7 [\\\"How do I open an account\\\"]"), receiver.got);
        assertEquals("Trading hours", questions.get(0).getQuestion());
    }
}
