/*
 * Checks NotUnderstandPopup, a titled list of suggested choices, under Robolectric. The test
 * builds a QuestionData with two entries: one whose image is a PNG data URI and one with an empty
 * image. It shows the popup over a FrameLayout set as the activity content, then binds rows
 * through the RecyclerView adapter by hand instead of waiting for a layout pass. Clicking a row
 * must store the selected index on the data object and post a QuestionListChangedEvent carrying
 * that same object, which the Listener collects from the default bus.
 */
package app.question.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import event.QuestionListChangedEvent;
import model.QuestionData;

@RunWith(RobolectricTestRunner.class)
public class NotUnderstandPopupTest {

    /**
     * Registered inside the test and unregistered in tearDown, so its list holds only events
     * posted during one test.
     */
    public static class Listener {
        public final List<QuestionData> got = new ArrayList<>();

        @VSubscribe
        public void onChanged(QuestionListChangedEvent event) {
            got.add(event.questionData);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(listener);
    }

    private static QuestionData.Entry entry(String text, String image) {
        QuestionData.Entry entry = new QuestionData.Entry();
        entry.setText(text);
        entry.setImage(image);
        return entry;
    }

    @Test
    public void pickingAChoiceSelectsItAndAnnouncesTheData() {
        VoiceAssistantBus.getDefault().register(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // Encodes a 4 by 4 ARGB bitmap as PNG, then as Base64 with NO_WRAP, so the data URI stays
        // one unbroken string.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        QuestionData data = new QuestionData();
        data.setTitleContent("Did you mean");
        List<QuestionData.Entry> entries = new ArrayList<>();
        entries.add(entry("Opening an account", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        entries.add(entry("Trading hours", ""));
        data.setSelectList(entries);

        // The popup is built hidden; toggle shows it.
        NotUnderstandPopup popup = new NotUnderstandPopup(screen, data);
        popup.toggle();
        assertTrue(popup.isShowing());
        assertEquals("Did you mean", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());

        RecyclerView list = popup.getContentView().findViewById(R.id.rv_content);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates one holder for view type 0 and binds it directly, so the checks need no layout
        // of the RecyclerView.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_left).getVisibility());
        // The same row reused for a choice without an icon shows none.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_left).getVisibility());
        assertEquals("Trading hours", ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());

        // Clicking the holder bound last selects index 1, the entry it now shows.
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, data.getSelectedIndex());
        assertEquals(1, listener.got.size());
        // assertSame proves the event carries the popup's own QuestionData instance, so listeners
        // see the selection just stored on it.
        assertSame(data, listener.got.get(0));
    }
}
