/*
 * Builds a three-part title bar whose left and right areas hold back and setting icons and whose
 * middle shows a recommendation image, icon, text or robot picture. After inflation,
 * onFinishInflate finds the three containers and wires up the icons. Taps on the icons and on the
 * middle view are posted to VoiceAssistantBus as BackEvent.INSTANCE with a string tag. While
 * attached to a window the bar is registered on the bus: a sticky RecommendEvent fills the middle,
 * and BooleanEvents toggle clickability and setting visibility.
 */
package com.evtanix.znkflib.component.title;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.component.input.BaseInputBar;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.imageloader.api.Vango;

import event.BackEvent;
import event.BooleanEvent;
import event.RecommendEvent;


public class TitleBar extends BaseTitleBar {

    /**
     * Context from the constructor, used to inflate the buttons and the middle views built by
     * initButtons and callTitleData.
     */
    public Context context;

    /**
     * All three stay null until onFinishInflate looks them up by id, so every method that touches
     * them assumes the layout has already been inflated.
     */
    public LinearLayout leftContainer;
    public LinearLayout middleContainer;
    public LinearLayout rightContainer;

    /**
     * Last middle view built from a RecommendEvent. It is kept so refreshMiddleView can put it
     * back after setSecondPageTitle has shown a text title in its place.
     */
    public View midView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final View createBackButton(Context mContext) {
        // Inflating with this as parent but attachToRoot false gives the image layout params for
        // TitleBar without adding it, so the caller decides which container it goes into.
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_img, this, false);
        imageView.setImageResource(R.drawable.znkf_icon_back);
        return imageView;
    }

    public final View createSettingButton(Context mContext) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_img, this, false);
        imageView.setImageResource(R.drawable.znkf_icon_setting);
        return imageView;
    }

    public final void initButtons() {
        leftContainer.addView(createBackButton(context));
        // The listener is set on the whole container rather than on the icon, so a tap anywhere in
        // the left area posts the back tag.
        leftContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All title clicks share BackEvent.INSTANCE; only the string tag tells back,
                // setting and title taps apart.
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new
                        String[]{"title_bar_click_back"});
            }
        });
        rightContainer.addView(createSettingButton(context));
        rightContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new
                        String[]{"title_bar_click_setting"});
            }
        });
    }

    public final void setMiddleView(View view) {
        // Clearing first keeps the middle to one child. It also detaches a view that is already
        // here, so passing the current midView again, as refreshMiddleView does, does not fail
        // because the child already has a parent.
        middleContainer.removeAllViews();
        middleContainer.addView(view);
        // The listener is set on each view passed in, so every middle view, text titles included,
        // posts the title-click tag.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceAssistantBus.getDefault().post(BackEvent.INSTANCE, new
                        String[]{"title_bar_click_title"});
            }
        });
    }

    /**
     * Sticky, so a RecommendEvent posted before this bar registers still reaches it. event.data must
     * not be null.
     */
    @VSubscribe(sticky = true)
    public void callTitleData(RecommendEvent event) {
        // Picks the middle view by the first non-empty field: image URL, then icon URL, then
        // title, else the robot picture. For example, an empty image URL with an icon URL and a
        // title both set loads the icon through Vango, and the title is not shown.
        if (!TextUtils.isEmpty(event.data.getImageUrl())) {
            midView = loadImageWithGlide(context, event.data.getImageUrl());
        } else if (!TextUtils.isEmpty(event.data.getIconUrl())) {
            midView = loadImageWithVango(context, event.data.getIconUrl());
        } else if (!TextUtils.isEmpty(event.data.getTitle())) {
            midView = createTextView(context, event.data.getTitle());
        } else {
            midView = createRobotImageView(context);
        }
        setMiddleView(midView);
    }

    public ImageView createRobotImageView(Context mContext) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_mid_img, this, false);
        imageView.setImageResource(R.drawable.znkf_title_robot);
        return imageView;
    }

    public ImageView loadImageWithGlide(Context mContext, String url) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_mid_img, this, false);
        // With an empty URL the inflated image is returned as is, without starting a load.
        if (!TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions();
            Resources resources = mContext.getResources();
            // Glide resizes the image to the left-width by bar-height dimensions, both rounded
            // down to whole pixels by getDimensionPixelOffset.
            options.override(resources.getDimensionPixelOffset(R.dimen.znkf_title_bar_left_width)
                    , resources.getDimensionPixelOffset(R.dimen.znkf_title_bar_height));
            Glide.with(mContext).load(url).apply(options).into(imageView);
        }
        return imageView;
    }

    public ImageView loadImageWithVango(Context mContext, String url) {
        ImageView imageView = (ImageView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_mid_img, this, false);
        if (!TextUtils.isEmpty(url)) {
            Resources resources = mContext.getResources();
            // Uses the same sizing as the Glide path, passed to Vango's size call instead of
            // RequestOptions.
            Vango.with(mContext).load(url).size(resources.getDimensionPixelOffset(R.dimen
                    .znkf_title_bar_left_width), resources.getDimensionPixelOffset(R.dimen.znkf_title_bar_height)).into(imageView);
        }
        return imageView;
    }

    public TextView createTextView(Context mContext, String text) {
        TextView textView = (TextView) LayoutInflater.from(mContext)
                .inflate(R.layout.znkf_view_title_mid_text, this, false);
        textView.setText(text);
        return textView;
    }

    public void setSecondPageTitle(Context mContext, String text) {
        // Replaces the middle with a plain text title without touching midView, so
        // refreshMiddleView can later restore the recommendation view.
        TextView textView = createTextView(mContext, text);
        setMiddleView(textView);
    }

    public void refreshMiddleView() {
        // Does nothing until a RecommendEvent has set midView.
        if (midView != null) {
            setMiddleView(midView);
        }
    }

    //页面控件是否可用
    @VSubscribe(specifyMethod = "page_clickable")
    public void isLeftClickable(BooleanEvent booleanEvent) {
        // Reacts only when the string resource znkf_qs_id is "shanxi". It then sets the left
        // area's clickability to the event value and sets BaseInputBar.isInputActive to the
        // opposite, so false disables back and marks input as active.
        if (getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            leftContainer.setClickable(booleanEvent.value);
            if (!booleanEvent.value) {
                BaseInputBar.isInputActive = true;
            } else {
                BaseInputBar.isInputActive = false;
            }
        }
    }

    @VSubscribe(specifyMethod = "page_clickable")
    public void isRightClickable(BooleanEvent booleanEvent) {
        // Subscribed to the same "page_clickable" tag as isLeftClickable, so one BooleanEvent
        // updates both sides.
        rightContainer.setFocusableInTouchMode(booleanEvent.value);
        rightContainer.setClickable(booleanEvent.value);
    }

    @VSubscribe(specifyMethod = "setting_clickable")
    public void isSettingClickable(BooleanEvent booleanEvent) {
        // The "setting_clickable" tag applies the same right-side change as "page_clickable".
        isRightClickable(booleanEvent);
    }

    @VSubscribe(specifyMethod = "title_bar_setting_visibility")
    public void isSettingVisibility(BooleanEvent booleanEvent) {
        // When the resource znkf_default_setting is "0", the setting area stays hidden whatever
        // the event says; otherwise true shows it and false hides it.
        if (TextUtils.equals(getResources().getString(R.string.znkf_default_setting), "0")) {
            rightContainer.setVisibility(GONE);
        } else {
            rightContainer.setVisibility(booleanEvent.value ? VISIBLE : GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here rather than in the constructor means bus events reach the bar only
        // while it is attached.
        VoiceAssistantBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceAssistantBus.getDefault().unregister(this);
        // Dropping the sticky RecommendEvent after unregistering stops a bar attached later from
        // being filled with this page's recommendation.
        VoiceAssistantBus.getDefault().removeStickyEvent(RecommendEvent.class);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initButtons runs only after all three lookups, because it adds views and listeners to
        // the left and right containers.
        leftContainer = findViewById(R.id.title_bar_left_container);
        middleContainer = findViewById(R.id.title_bar_middle_container);
        rightContainer = findViewById(R.id.title_bar_right_container);
        initButtons();

    }
}
