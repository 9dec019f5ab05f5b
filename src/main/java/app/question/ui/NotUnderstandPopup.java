/*
 * Shows a bottom popup with a title, an icon and a list of entries taken from one QuestionData
 * object. The constructor inflates the layout, sets the window options and binds every view once,
 * so the content shown is fixed at construction. toggle then shows or hides the window at the
 * bottom of the anchor's window. Tapping an entry marks it through QuestionData.select and posts
 * the same data object in a QuestionListChangedEvent, leaving the popup open.
 */
package app.question.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.imageloader.api.Vango;

import java.util.List;

import event.QuestionListChangedEvent;
import model.QuestionData;

public class NotUnderstandPopup extends PopupWindow {

    private Context context;
    private View anchorView;
    private View contentView;

    private QuestionData data;

    /**
     * The context comes from the anchor view, so the anchor must be attached to a valid context
     * when the popup is built.
     */
    public NotUnderstandPopup(View anchorView, QuestionData data) {
        this.anchorView = anchorView;
        this.data = data;
        this.context = anchorView.getContext();

        contentView = LayoutInflater.from(context).inflate(R.layout.znkf_layout_not_understand, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ZnkfBottomSubTagAnimation);

        initViews();
    }

    /**
     * Repeated calls alternate between showing the popup at the bottom and dismissing it.
     */
    public void toggle() {
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    private void initViews() {
        TextView titleView = contentView.findViewById(R.id.tv_title);
        titleView.setText(data.getTitle());

        ImageView iconView = contentView.findViewById(R.id.iv_title);
        // The small icon width is used for both dimensions, so the title icon is loaded as a
        // square.
        Vango.with(context).load(data.getIconUrl())
                .size(context.getResources().getDimensionPixelOffset(R.dimen.znkf_icon_small_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.znkf_icon_small_width))
                .into(iconView);

        contentView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the same data object, so selections made in the list change the data
        // the caller holds.
        recyclerView.setAdapter(new NotUnderstandAdapter(context, data));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    static class NotUnderstandHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ImageView leftIcon;

        public NotUnderstandHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            leftIcon = itemView.findViewById(R.id.iv_left);
        }
    }

    static class NotUnderstandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<QuestionData.Entry> items;

        private QuestionData data;

        /**
         * The entry list is read once here, so the row count follows that list object and not
         * later calls to getEntries.
         */
        public NotUnderstandAdapter(Context context, QuestionData data) {
            this.context = context;
            this.data = data;
            this.items = data.getEntries();
        }

        /**
         * Only the data and the event are updated; the rows are not redrawn and the popup stays
         * open.
         */
        private void onItemClick(int position, View view) {
            data.select(position);
            VoiceAssistantBus.getDefault().post(new QuestionListChangedEvent(data));
        }

        @NonNull
        public NotUnderstandHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotUnderstandHolder(LayoutInflater.from(context).inflate(R.layout.znkf_item_not_understand,
                    parent, false));
        }

        /**
         * Each row gets its text, an optional icon and a click listener bound to its position.
         */
        public void bindItem(@NonNull NotUnderstandHolder holder, int position) {
            holder.contentText.setText(items.get(position).getContent());
            String icon = items.get(position).getIcon();
            // The icon string is turned into a bitmap by DisplayUtils. The icon view is visible
            // only when the string is non-empty, also in a recycled row.
            if (!TextUtils.isEmpty(icon)) {
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.leftIcon.setImageBitmap(DisplayUtils.decodeBitmap(icon));
            } else {
                holder.leftIcon.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createItemHolder, which is why this cast to
            // NotUnderstandHolder holds.
            bindItem((NotUnderstandHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }
}
