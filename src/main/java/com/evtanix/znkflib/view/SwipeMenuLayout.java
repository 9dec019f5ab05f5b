/*
 * Lays children side by side: the first child gets the row's full width and the others follow past
 * its right edge, so scrolling the view's content by scrollX slides the menu in. Touch handling is
 * split in two. onInterceptTouchEvent watches a gesture until it turns mostly horizontal beyond
 * the touch slop, then claims it; onTouchEvent then follows the finger with scrollTo, clamped to
 * 0..menuWidth, and on release snaps open or shut. menuWidth, computed in onMeasure, is shared
 * state that the drag clamping and the snap rule both depend on.
 */
package com.evtanix.znkflib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose other children form a menu at its right
 * end; swiping the row left reveals the menu, and a swipe past half its width leaves it open.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Sum of the measured widths of the visible menu children; it is also the largest scrollX a
     * drag allows.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    /**
     * The scrollX when the finger went down, so a drag can start from a menu that is already open.
     */
    private int downScrollX;
    /**
     * Set once a move counts as a horizontal swipe; while it is true, intercept returns true and
     * the children stop getting the gesture.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void closeMenu() {
        // Jumps back to the content with no animation.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Reset on every pass so the menu widths are summed afresh.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Index 0 is always the content; if it is GONE, height stays 0 and the menu children
            // are measured with a height of 0.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                // Menu items take their natural width and are measured against the content's
                // height as the available height.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        // The row's own width comes only from the first child, so the menu lies outside the
        // measured bounds until the row is scrolled.
        setMeasuredDimension(resolveSize(getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content is stretched to the row width and each menu child starts where the
            // previous one ended. For example, a row 1080 wide with menus 200 and 150 wide puts
            // them at 1080..1280 and 1280..1430, fully shown at scrollX 350.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + width, b - t);
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Recorded here as well as in onTouchEvent, because after an intercept the move
                // events reach onTouchEvent with no fresh DOWN.
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag starts only if the move is past the slop and more horizontal than
                // vertical, so vertical list scrolling stays with the parent.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Stops the parent list from taking the rest of this gesture as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true on a MOVE sends this event and later ones to onTouchEvent, and the
        // children receive a CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                // Claims the gesture when no child consumed the DOWN, so the move events keep
                // coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX; for example, down at x=300 with scrollX 0
                // and now at x=180 gives 120. The clamp keeps the row from scrolling past the menu
                // or to the right of the content.
                int scroll = (int) (downScrollX + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens fully if more than half the menu is shown, otherwise closes. With
                // menuWidth 350 the limit is 175, so scrollX 176 opens and 175 closes.
                scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
