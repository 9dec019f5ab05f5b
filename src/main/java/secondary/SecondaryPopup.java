/*
 * Builds a full-width bottom popup once, then on each show fills its title and list from the
 * tapped tag. Tapping a row closes the popup and posts the chosen sub-tag; the close icon only
 * closes it.
 */
package secondary;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import java.util.ArrayList;
import java.util.List;

import event.TagClickEvent;
import model.BottomTag;

/**
 * Bottom popup with the sub-tags of a tapped bottom tag. A picked sub-tag is posted as a
 * TagClickEvent (the tag and the sub-tag) on "tag_sub_click_item", and the popup closes.
 */
public class SecondaryPopup extends SecondaryPopupBase {

    public final Context context;
    public final View contentView;
    public final TextView titleView;
    public final ListView listView;

    public SecondaryPopup(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the layout's root size is ignored; setWidth and setHeight
        // below set the size instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.znkf_layout_secondary, null);
        titleView = contentView.findViewById(R.id.tv_title);
        listView = contentView.findViewById(R.id.lv_sub_tags);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key reach the popup; the transparent ColorDrawable is set because
        // older Android releases dismiss on an outside touch only when a background is set.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.ZnkfBottomSubTagAnimation);
    }

    @Override
    public void show(View anchor, List<BottomTag> tags, int position) {
        // Throws IndexOutOfBoundsException if position lies outside tags.
        final BottomTag tag = tags.get(position);
        final List<BottomTag.SubTag> subTags = tag.getSubTags();
        List<String> names = new ArrayList<>();
        // names keeps the order of subTags, so the row index which maps straight back to
        // subTags.get(which).
        for (BottomTag.SubTag subTag : subTags) {
            names.add(subTag.getSubLabelName());
        }
        titleView.setText(tag.getLabelName());
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.znkf_simple_singleline_textview, R.id.tv_simple, names));
        listView.setOnItemClickListener((parent, view, which, id) -> {
            // The popup is dismissed before the event is posted, so it is already closing when
            // subscribers react.
            dismiss();
            VoiceAssistantBus.getDefault().post(new TagClickEvent(tag, subTags.get(which)), "tag_sub_click_item");
        });
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
