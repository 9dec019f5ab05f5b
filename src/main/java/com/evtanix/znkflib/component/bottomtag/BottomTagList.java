/*
 * Fills a horizontally scrolling strip with one inflated item per BottomTag and slides the strip
 * in from the right. Each item shows the tag text, plus a red dot when the tag's read flag is "0".
 * A click hides that dot and posts a TagClickEvent with the position and tag on the default bus.
 * The container is looked up in onFinishInflate, so setTags needs the view to have been inflated
 * from a layout holding ll_tags.
 */
package com.evtanix.znkflib.component.bottomtag;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import java.util.List;

import event.TagClickEvent;

import model.BottomTag;

public class BottomTagList extends BaseBottomTagList {
    public LinearLayout tagContainer;

    public BottomTagList(Context context) {
        this(context, null);
    }

    public BottomTagList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTagList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 用 tag 列表填充底部标签,并播放进入动画
     *
     * @param tags 需要展示的底部标签
     */
    @Override
    public void setTags(List<BottomTag> tags) {
        renderTags(tags);
        startEnterAnimation();
    }

    public final void startEnterAnimation() {
        // Animates translationX from the current width down to 0 over 1000 ms, so the strip enters
        // from its right edge. A width of 0, as before the first layout, gives no visible
        // movement.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", this.getWidth(), 0f);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    public final void renderTags(List<BottomTag> tags) {
        // Clearing first makes each call replace the previous tags rather than append to them.
        tagContainer.removeAllViews();

        for (int i = 0; i < tags.size(); i++) {
            BottomTag tag = tags.get(i);
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.znkf_item_bottom_tag, null);
            TextView content = item.findViewById(R.id.tv_content);
            ImageView redPoint = item.findViewById(R.id.iv_red_point);
            content.setText(tag.getContent());
            // Only the exact string "0" shows the dot. Any other value, including null, leaves the
            // dot as the item layout inflates it.
            if ("0".equals(tag.getReadFlag())) {
                redPoint.setVisibility(View.VISIBLE);
            }
            // A final copy of the loop index is captured, so each listener reports its own
            // position.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot is hidden here, but the tag's read flag is not changed, so rendering
                    // the same tag objects again shows the dot again.
                    if ("0".equals(tag.getReadFlag())) {
                        redPoint.setVisibility(View.INVISIBLE);
                    }
                    TagClickEvent event = new TagClickEvent(position, tag);
                    VoiceAssistantBus.getDefault().post(event);
                }
            });
            tagContainer.addView(item);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // tagContainer stays null until this runs, so renderTags may only be called after
        // inflation.
        tagContainer = findViewById(R.id.ll_tags);
    }
}
