/*
 * Counts ACTION_DOWN events on a view and calls callback when two come less than maxIntervalMillis
 * apart; a slower second press becomes the new first press. It consumes every touch event by
 * returning true.
 */
package app.chart.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapListener implements View.OnTouchListener {
    public final String tag = getClass().getSimpleName();
    public final int maxIntervalMillis = 1500;        //两次点击事件不能超过1.5秒
    public int clickCount = 0;        //点击次数
    public long firstClickTime = 0;
    public long lastClickTime = 0;

    public DoubleTapCallback callback;

    public DoubleTapListener(DoubleTapCallback callback) {
        this.callback = callback;
    }

    public interface DoubleTapCallback {
        void onDoubleTap();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (1 == clickCount) {
                //第一次点击的时间戳
                firstClickTime = System.currentTimeMillis();
            } else if (2 == clickCount) {
                lastClickTime = System.currentTimeMillis();
                //两次点击小于1.5秒才算有效点击
                if (lastClickTime - firstClickTime < maxIntervalMillis) {
                    if (null != callback) {
                        callback.onDoubleTap();
                    }else {
                        Log.e(tag,"请在构造方法中传入一个双击回调");
                    }
                    // Resetting here makes a third quick press start a new pair rather than fire
                    // again.
                    clickCount = 0;
                    firstClickTime = 0;
                } else {
                    //空出第二次点击事件，把它当作第一次点击事件
                    clickCount = 1;
                    firstClickTime = lastClickTime;
                }
                lastClickTime = 0;
            }
        }
        return true;
    }
}
