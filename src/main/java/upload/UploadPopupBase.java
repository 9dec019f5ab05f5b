package upload;

import android.widget.PopupWindow;

public abstract class UploadPopupBase extends PopupWindow {

    /**
     * Starts as IM_MODE. The subclass chooses its camera and picker actions from this value.
     */
    public int mode = IM_MODE;
    public static final int IM_MODE = 0; // IM消息发送模式
    public static final int H5_MODE = 1; // H5消息发送模式

    public void setMode(int mode) {
        this.mode = mode;
    }
}
