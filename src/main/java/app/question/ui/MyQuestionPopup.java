/*
 * Shows a bottom popup listing saved questions that the user can send, select or delete. show
 * resets the popup to view mode and hands the list to updateList, which counts the checked items
 * and redraws the edit link, delete button, select-all box and empty view from that count. The
 * selection handlers change item check flags and then go back through refreshList into updateList.
 * deleteChecked removes the checked items from the shared list and posts their ids and quoted
 * texts in one VoiceQuestionEvent. Tapping a row outside edit mode posts its question as a
 * ContentChangeEvent and closes the popup.
 */
package app.question.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

import event.ContentChangeEvent;
import event.VoiceQuestionEvent;
import model.QuestionItem;

/**
 * Concrete QuestionPopup whose whole state lives in the fields below and is redrawn by updateList
 * after every selection or list change.
 */
public class MyQuestionPopup extends QuestionPopup {

    /**
     * Used for inflating layouts and reading string and color resources, so it must stay valid
     * while the popup is shown.
     */
    private Context context;

    /**
     * Root of the inflated popup layout; initViews looks up every child view in it, so it must be
     * set before initViews runs.
     */
    private View contentView;
    //操作布局
    private RelativeLayout deleteLayout;
    //编辑/完成切换按钮
    private TextView editView;
    //列表展示
    private ListView listView;
    //删除按钮
    private Button deleteButton;
    //全选
    private CheckBox selectAllBox;
    //无问句
    private LinearLayout emptyLayout;
    //Adapter
    private MyQuestionAdapter adapter;

    //数据
    private List<QuestionItem> questions;

    //是否是编辑模式
    private boolean editMode;
    //选择总数
    private int selectedCount;

    /**
     * initWindow inflates contentView, which initViews needs, so the two calls must keep this
     * order.
     */
    public MyQuestionPopup(Context context) {
        this.context = context;
        initWindow();
        initViews();
    }

    /**
     * Each call starts in view mode with the delete bar hidden, then shows the popup at the bottom
     * of the anchor's window, or dismisses it if it is already showing.
     */
    @Override
    public void show(View anchor, List<QuestionItem> questions) {
        editMode = false;
        editView.setText(context.getResources().getString(R.string.znkf_question_edit));
        deleteLayout.setVisibility(View.GONE);
        updateList(questions);

        if (!isShowing()) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * Sizes the window to the full width and half the content height; for example, a content
     * height of 1600 px gives a 800 px tall popup.
     */
    private void initWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.znkf_layout_my_question, null);
        int contentHeight = DisplayUtils.getContentHeight(context);
        DisplayUtils.getStatusBarHeight(context);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(contentHeight / 2);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // PopupWindow needs a background drawable on older Android releases for outside touches to
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ZnkfBottomSubTagAnimation);

        initViews();
    }

    /**
     * The list is stored by reference, not copied, so removals made later by deleteChecked change
     * the caller's list as well.
     */
    private void updateList(List<QuestionItem> items) {
        questions = items;
        adapter.notifyDataSetChanged();
        // An empty list forces view mode and greys out and disables the edit link, because there
        // is nothing to select.
        if (questions.size() == 0) {
            editMode = false;
            editView.setText(context.getResources().getString(R.string.znkf_question_edit));
            editView.setTextColor(context.getResources().getColor(R.color.znkf_light_gray));
            editView.setClickable(false);
            deleteLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            editView.setTextColor(context.getResources().getColor(R.color.znkf_light_black));
            editView.setClickable(true);
            emptyLayout.setVisibility(View.GONE);
        }
        // The count is rebuilt from the item flags on every call rather than kept up to date, so
        // any change to a flag is reflected once updateList runs.
        selectedCount = 0;
        for (QuestionItem item : questions) {
            if (item.isChecked()) {
                selectedCount++;
            }
        }

        // With three items checked the button reads the delete string followed by "(3)", is tinted
        // red and accepts clicks; with none it is grey and ignores clicks.
        if (selectedCount > 0) {
            deleteButton.setText(context.getResources().getString(R.string.znkf_delete) + "(" + selectedCount + ")");
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.znkf_light_red));
            deleteButton.setClickable(true);
        } else {
            deleteButton.setText(context.getResources().getString(R.string.znkf_delete));
            deleteButton.setBackgroundColor(context.getResources().getColor(R.color.znkf_light_gray));
            deleteButton.setClickable(false);
        }

        // The select-all box follows the count, so it unchecks as soon as one row is unchecked; an
        // empty list gives 0 equal to 0, which leaves it checked.
        if (selectedCount == questions.size()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
    }

    private void initViews() {
        // Starts with an empty list so the adapter can report a count of zero before show supplies
        // real data.
        questions = new ArrayList<>();
        deleteLayout = contentView.findViewById(R.id.rl_delete);
        deleteButton = contentView.findViewById(R.id.btn_delete);
        selectAllBox = contentView.findViewById(R.id.cb_all);
        editView = contentView.findViewById(R.id.tv_edit);
        listView = contentView.findViewById(R.id.listview);
        emptyLayout = contentView.findViewById(R.id.ll_no_collection);
        adapter = new MyQuestionAdapter();
        listView.setAdapter(adapter);

        ImageView closeView = contentView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between edit mode, which shows the delete bar and row
                // checkboxes, and view mode.
                editMode = !editMode;
                if (editMode) {
                    editView.setText(context.getResources().getString(R.string.znkf_question_edit_finish));
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    editView.setText(context.getResources().getString(R.string.znkf_question_edit));
                    deleteLayout.setVisibility(View.GONE);
                    // Leaving edit mode drops the selection, so a later swipe delete removes only
                    // its own row.
                    for (QuestionItem item : questions) {
                        item.setChecked(false);
                    }
                }

                // Redrawing is needed so every row rebinds its checkbox visibility and swipe
                // setting for the new mode.
                refreshList(questions);
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already changed its own state by the time the click arrives, so its
                // new state is copied onto every item.
                if (selectAllBox.isChecked()) {
                    for (QuestionItem item : questions) {
                        item.setChecked(true);
                    }
                } else {
                    for (QuestionItem item : questions) {
                        item.setChecked(false);
                    }
                }

                refreshList(questions);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
    }

    /**
     * Single entry point for redraws after a selection change; it just forwards to updateList.
     */
    private void refreshList(List<QuestionItem> questions) {
        updateList(questions);
    }

    //拼接选中问句的id列表和转义后的问句数组，并将其从列表中移除
    private void deleteChecked() {
        // For checked items with ids 5 and 9 and texts a and b, this builds "5,9" and the text
        // [\"a\",\"b\"], with each quote preceded by a literal backslash.
        StringBuilder idsBuilder = new StringBuilder();
        StringBuilder questionsBuilder = new StringBuilder();
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).isChecked()) {
                idsBuilder.append(questions.get(i).getId());
                idsBuilder.append(",");
                questionsBuilder.append("\\\"");
                questionsBuilder.append(questions.get(i).getQuestion());
                questionsBuilder.append("\\\"");
                questionsBuilder.append(",");
                // Removing shifts the following items down by one, so the index is stepped back to
                // test the item that moved into this slot.
                questions.remove(i);
                i--;
            }
        }

        // Nothing is posted and the views are not refreshed when no item was checked.
        if (idsBuilder.length() > 0 && questionsBuilder.length() > 0) {
            // Drops the trailing comma that the loop appends after the last entry.
            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            questionsBuilder.deleteCharAt(questionsBuilder.length() - 1);
            questionsBuilder.insert(0, "[");
            questionsBuilder.append("]");
            updateList(questions);
            // Listeners on VoiceAssistantBus receive the removed ids and texts; the local list has
            // already been updated before the event is sent.
            VoiceAssistantBus.getDefault().post(new VoiceQuestionEvent(idsBuilder.toString(),
                    questionsBuilder.toString()));
        }
    }

    /**
     * Reads the outer questions field directly, so it always shows whatever list updateList last
     * stored.
     */
    private class MyQuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when earlier rows are deleted.
            return position;
        }

        /**
         * Views are reused through the holder kept in the view tag; every listener is set again on
         * each bind so it refers to the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyQuestionHolder holder;
            View view;
            if (convertView == null) {
                holder = new MyQuestionHolder();
                view = LayoutInflater.from(context).inflate(R.layout.znkf_item_my_question, parent, false);
                holder.setCheckBox(view.findViewById(R.id.cb_item));
                holder.setTextView(view.findViewById(R.id.tv_question));
                holder.setContentLayout(view.findViewById(R.id.rl_question_item));
                holder.setSwipeMenu(view.findViewById(R.id.layout_swipe_menu));
                holder.setDeleteButton(view.findViewById(R.id.btn_item_delete));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyQuestionHolder) view.getTag();
            }
            // In edit mode swiping is turned off and any open swipe menu is closed, so rows can
            // only be selected through their checkbox or content area.
            if (editMode) {
                holder.getCheckBox().setVisibility(View.VISIBLE);
                holder.getSwipeMenu().setSwipeEnable(false);
                holder.getSwipeMenu().closeMenu();
            } else {
                holder.getCheckBox().setChecked(false);
                holder.getCheckBox().setVisibility(View.GONE);
                holder.getSwipeMenu().setSwipeEnable(true);
            }

            // The item's flag decides the final checkbox state, overriding the reset done in view
            // mode above.
            if (questions.get(position).isChecked()) {
                holder.getCheckBox().setChecked(true);
            } else {
                holder.getCheckBox().setChecked(false);
            }
            holder.getTextView().setText(questions.get(position).getQuestion());

            // Toggling the checkbox flips the item's flag and redraws everything, so the delete
            // button count and select-all box stay in step.
            holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questions.get(position).setChecked(!questions.get(position).isChecked());
                    refreshList(questions);
                }
            });

            // The lambda needs a final reference to this row's holder to close its swipe menu.
            final MyQuestionHolder finalHolder = holder;
            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A swipe delete reuses the bulk path: it marks this row checked and lets
                    // deleteChecked remove every checked row.
                    questions.get(position).setChecked(true);
                    finalHolder.getSwipeMenu().closeMenu();
                    deleteChecked();
                }
            });

            holder.getContentLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        questions.get(position).setChecked(!questions.get(position).isChecked());
                        refreshList(questions);
                    } else {
                        // The event is posted under the question_send tag, and the popup closes
                        // straight after sending.
                        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(questions.get(position).getQuestion()),
                                new String[]{"question_send"});
                        dismiss();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Caches the child views of one row so getView looks them up only once per inflated row.
     */
    private static class MyQuestionHolder {
        private CheckBox checkBox;
        private TextView textView;
        private Button deleteButton;
        private RelativeLayout contentLayout;
        private SwipeMenuLayout swipeMenu;

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setContentLayout(RelativeLayout contentLayout) {
            this.contentLayout = contentLayout;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public void setSwipeMenu(SwipeMenuLayout swipeMenu) {
            this.swipeMenu = swipeMenu;
        }

        public SwipeMenuLayout getSwipeMenu() {
            return swipeMenu;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setDeleteButton(Button deleteButton) {
            this.deleteButton = deleteButton;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }
    }
}
