/*
 * Rate-limits clicks with one process-wide timestamp that every caller shares. Only accepted
 * clicks move the timestamp.
 */
package ui;

/**
 * Description:控制按钮点击的频率
 */
public class ClickThrottle {

    public static long lastClickTime;

    /**
     * 在指定的时间内是否重复点击
     *
     * @param intervalMills 单击间隔（毫秒）
     * @return true则不接受该次触发，false则接受该次触发
     */
    public static boolean isRepeatWithin(long intervalMills) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted click at 1000 ms, call at 1300 ms with interval 500 gives a gap
        // of 300, so the click is rejected and lastClickTime stays 1000. A gap of 0 or less is
        // accepted.
        if (0 < timeD && timeD < intervalMills) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * @return true则不接受该次触发，false则接受该次触发
     */
    public static boolean isRapidClick() {
        return isRepeatWithin(500);
    }
}
