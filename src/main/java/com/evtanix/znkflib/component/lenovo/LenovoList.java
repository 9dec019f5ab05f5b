/*
 * Shows a list of items, marks the current keyword in red in each row's text, and turns a tap on a
 * row into a content-change event. onFinishInflate binds the ListView with id listview to an inner
 * adapter, so it must run before updateList. updateList stores the keyword, swaps in the adapter's
 * items and expands the view. Each getView call then runs highlightWith on the row text with that
 * keyword. A tapped row collapses the list and posts the row's text under the
 * input_receive_content tag.
 */
package com.evtanix.znkflib.component.lenovo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import java.util.List;

import event.ContentChangeEvent;
import model.LenovoItem;

public class LenovoList extends BaseLenovoList {
    public ListView listView;
    public LenovoAdapter adapter;

    public LenovoList(Context context) {
        this(context, null);
    }

    public LenovoList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LenovoList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateList(List<LenovoItem> items, String keyword) {
        // Stored before the refresh because getView reads this field while the rows are rebound.
        this.keyword = keyword;
        // The list is kept by reference. Null is allowed and yields zero rows.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        setVisibilityByParams(true);
    }

    // Marks the first occurrence of highlightText in red; hides the list when either text is empty.
    public final SpannableString highlightWith(String text, String highlightText) {
        // This runs for each row inside getView, so an empty keyword collapses the whole list as
        // soon as any row binds. The null return leaves that row's TextView empty.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlightText)) {
            hideList();
            return null;
        }
        highlighted = new SpannableString(text);
        // Matching is case-sensitive and marks only the first match. For example, "rain today"
        // with "today" gives start 5 and a span over 5..10. A miss (-1) returns the text unmarked.
        int start = text.indexOf(highlightText);
        if (start >= 0) {
            highlighted.setSpan(new ForegroundColorSpan(Color.RED), start, start + highlightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlighted;
    }

    @Override
    public void hideList() {
        setVisibilityByParams(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.listview);
        adapter = new LenovoAdapter(getContext(), null);
        listView.setAdapter(adapter);
    }

    public String keyword;

    /**
     * Holds only the most recently built span, because each highlightWith call overwrites it.
     */
    public SpannableString highlighted;

    /**
     * Stored in each row view's tag so that a recycled row skips findViewById.
     */
    public static class ItemHolder {
        public TextView textView;
    }

    public class LenovoAdapter extends BaseAdapter {
        public Context context;

        public List<LenovoItem> items;

        public LenovoAdapter(Context context, List<LenovoItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(List<LenovoItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Null items count as zero rows, so the ListView never asks for a row from a null
            // list.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            View view;
            // A null convertView means there is no recycled row, so a new one is inflated without
            // attaching it to the parent.
            if (convertView == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.znkf_simple_singleline_textview,
                        parent, false);
                holder.textView = view.findViewById(R.id.tv_simple);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }
            // Row text is rebuilt on every bind, including recycled rows, so the highlight follows
            // the current keyword.
            holder.textView.setText(highlightWith(items.get(position).getText().toString(), keyword));
            // The listener is replaced on each bind. It reads the text back from the TextView, so
            // the posted content is the row's plain text without the span.
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideList();
                    VoiceAssistantBus.getDefault().post(new ContentChangeEvent(
                            ((TextView) v).getText().toString()), new String[]{"input_receive_content"});
                }
            });
            return view;
        }
    }
}
