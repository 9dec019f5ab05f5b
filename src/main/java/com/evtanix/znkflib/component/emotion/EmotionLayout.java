/*
 * Builds the emoji panel as ViewPager pages, each a 7×3 GridView whose last cell deletes a
 * character. updateLayoutSize splits the current type's emoji keys into pages of 20, sizes cells
 * from the screen width, sets the panel height to the keyboard height when one is known, and
 * recreates the indicator dots. Clicking an emoji inserts it at the cursor of the bound EditText
 * and re-parses the text, and page changes move the highlighted dot. Everything is built in
 * onFinishInflate, so the panel needs a layout that holds the expected child ids.
 */
package com.evtanix.znkflib.component.emotion;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import ui.DisplayUtils;

import com.evtanix.znkflib.R;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import emoji.EmojiAdapter;
import emoji.EmotionPagerAdapter;
import emoji.EmojiParser;

/**
 * 表情面板:按页展示表情,每页最后一格为删除按钮
 */
public class EmotionLayout extends BaseEmotionLayout {
    public ViewPager viewPager;
    public EmojiIndicatorView indicatorView;
    public LinearLayout viewPagerContainer;
    public EmotionPagerAdapter pagerAdapter;
    /**
     * 当前选中页,初始为第 0 项; updateLayoutSize starts again at page 0.
     */
    public int currentPage = 0;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param emojiList   本页的表情
     * @param screenWidth 屏幕宽
     * @param space       间距
     * @param size        方格大小
     * @param gridHeight  高度
     * @return 一页表情的 GridView
     */
    public GridView createEmojiGrid(List<String> emojiList, int screenWidth, int space, int size, int gridHeight) {
        GridView gridView = new GridView(getContext());
        // A transparent selector keeps tapped cells from showing a highlight.
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(EmotionLayout.this.getColumnNum());
        gridView.setPadding(space, space, space, space);
        gridView.setHorizontalSpacing(space);
        // Vertical spacing is twice the gap, which matches the 2 × space per row used for
        // gridHeight.
        gridView.setVerticalSpacing(space * 2);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, gridHeight));

        // The count passed is getEmojiNum() + 1, which is 21: the 20 emoji slots plus the delete
        // cell.
        EmojiAdapter emojiAdapter = new EmojiAdapter(getContext(), emojiList, getEmojiNum() + 1, size, emotionType);
        gridView.setAdapter(emojiAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText == null) {
                    return;
                }
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmojiAdapter) {
                    EmojiAdapter eAdapter = (EmojiAdapter) adapter;
                    // The adapter's last position is the delete cell, which sends a DEL key-down
                    // to the EditText instead of inserting anything.
                    if (position == eAdapter.getCount() - 1) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String emojiString = eAdapter.getEmoji(position);
                        //插入到 editText
                        int start = editText.getSelectionStart();
                        StringBuilder sb = new StringBuilder(editText.getText().toString());
                        sb.insert(start, emojiString);
                        editText.setText(EmojiParser.parseEmoji(emotionType, getContext(), editText, sb.toString()));
                        editText.setSelection(start + emojiString.length());
                    }
                }
            }
        });
        return gridView;
    }

    /**
     * 绑定布局中的控件
     */
    public void bindViews() {
        viewPager = findViewById(R.id.vp_emotion_layout);
        indicatorView = findViewById(R.id.ll_point_group);
        viewPagerContainer = findViewById(R.id.ll_vp_container);
        updateLayoutSize();
    }

    public void updateLayoutSize() {
        // 7 columns leave 8 gaps, counting both outer edges.
        int gapCount = this.getColumnNum() + 1;
        int screenWidth = DisplayUtils.getScreenWidth(getContext());//屏幕宽度
        int space = getVerticalSpace();//间隔距离
        int keyboardHeight = DisplayUtils.getKeyboardHeight((Activity) getContext());
        // Heights are set only once a keyboard height is known; otherwise the inflated height
        // stays. The pager container is 30dp shorter than the panel.
        // During inflation (onFinishInflate) the panel is not yet in its parent and has no
        // layout params; the next call sizes it.
        if (keyboardHeight > 0 && this.getLayoutParams() != null) {
            this.getLayoutParams().height = keyboardHeight;
            int panelHeight = keyboardHeight - DisplayUtils.dp(getContext(), 30f);
            viewPagerContainer.getLayoutParams().height = panelHeight;
        }
        // For example, a 1080 px screen with a 36 px gap gives size (1080 - 8×36) / 7 = 113 after
        // integer division, and gridHeight 3×113 + 3×36×2 = 555.
        int size = (screenWidth - gapCount * (space)) / this.getColumnNum();//单位
        int gridHeight = this.getRowNum() * size + this.getRowNum() * (space) * 2;
        List<GridView> list = new ArrayList<>();
        List<String> tempList = new ArrayList<>();
        // Pages follow the key set's iteration order, with getEmojiNum() keys per page and the
        // remainder on a final page; 45 keys, for example, give pages of 20, 20 and 5, which means
        // 3 dots.
        Set<String> keySet = EmojiParser.getEmojiMap(emotionType).keySet();
        for (String key : keySet) {
            tempList.add(key);
            if (tempList.size() == this.getEmojiNum()) {
                GridView gridView = createEmojiGrid(tempList, screenWidth, space, size, gridHeight);
                list.add(gridView);
                // A new list is started rather than clearing the old one, because the old list was
                // handed to that page's adapter.
                tempList = new ArrayList<>();
            }
        }
        if (tempList.size() > 0) {
            GridView grid = createEmojiGrid(tempList, screenWidth, space, size, gridHeight);
            list.add(grid);
        }

        indicatorView.createPoints(list.size());
        // currentPage is reset together with the dots, whose first dot createPoints selects.
        currentPage = 0;
        pagerAdapter = new EmotionPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);

        // The pager gets the full screen width and the computed grid height, centred in its
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, gridHeight);
        params.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(params);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // bindViews must run first, because the page listener is attached to the viewPager that
        // bindViews looks up.
        bindViews();
        initPageListener();
    }

    /**
     * @param layout 表情布局对象
     * @return 小点
     */
    public static EmojiIndicatorView getIndicatorView(EmotionLayout layout) {
        return layout.indicatorView;
    }

    public void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectPoint clears the dot for the previous page and highlights the new one.
                // currentPage is then updated, so the next change clears this dot.
                EmotionLayout.getIndicatorView(EmotionLayout.this).selectPoint(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * @return 水平方向上列数
     */
    @Override
    public int getColumnNum() {
        return 7;
    }

    /**
     * @return 垂直方向上行数
     */
    @Override
    public int getRowNum() {
        return 3;
    }

    /**
     * 一个 page 里表情的数量,需要减去空出来一个删除按钮
     *
     * @return 每页表情数量
     */
    @Override
    public int getEmojiNum() {
        // 7 × 3 - 1 = 20 emojis per page, leaving the last cell for delete.
        return getColumnNum() * getRowNum() - 1;
    }

}
