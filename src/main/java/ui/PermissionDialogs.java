/*
 * Builds permission prompt dialogs from layout resources. createTwoButtonDialog fills in a title,
 * a message and two button labels but wires no clicks, leaving that to the caller. Builder
 * collects texts, listeners and an optional custom view, and its create method passes it to
 * buildPermissionDialog. That method inflates the layout, attaches handlers that run the listener
 * and then dismiss, and makes the dialog non-cancelable. Both dialogs take their width from a
 * dimension resource and wrap their height.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.znkflib.R;

import dialog.CommonDialog;

public class PermissionDialogs {

    public static CommonDialog createTwoButtonDialog(Context context, String title, final CharSequence message,
                                                     String cancelBtnTxt, String confirmBtnTxt, boolean hideTitle) {
        // Any null argument other than hideTitle yields null. The title is required even when
        // hideTitle will hide it.
        if (context == null || title == null || message == null || cancelBtnTxt == null || confirmBtnTxt == null) {
            return null;
        }

        CommonDialog promptDialog = new CommonDialog(context, R.style.znkf_common_dialog);
        // The layout is inflated with no parent, so its root layout params come only from the ones
        // passed to setContentView below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.znkf_dialog_permission_two_btn_view, null);

        // 标题内容
        TextView dlgTitle = rootView.findViewById(R.id.dialog_title);
        if (hideTitle) {
            dlgTitle.setVisibility(View.GONE);
        } else {
            dlgTitle.setText(title);
        }

        // 显示内容
        TextView content = rootView.findViewById(R.id.prompt_content);
        content.setText(message);

        // 确定按钮
        TextView confirmBtn = rootView.findViewById(R.id.ok_btn);
        // Neither button gets a click listener here. Callers must find ok_btn and cancel_btn in
        // the dialog and wire them themselves.
        confirmBtn.setText(confirmBtnTxt);

        // 取消按钮
        TextView cancelBtn = rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setText(cancelBtnTxt);

        promptDialog.setContentView(rootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.znkf_dp_270), ViewGroup.LayoutParams.WRAP_CONTENT));
        return promptDialog;
    }

    public static CommonDialog buildPermissionDialog(Builder builder) {
        // The fields are read through Builder's static getters and not checked for null here. A
        // null context fails at inflation, which is why create rejects it first.
        Context context = builder.getContext(builder);
        String title = builder.getTitle(builder);
        String message = builder.getMessage(builder);
        String ok = builder.getOkText(builder);
        String cancel = builder.getCancelText(builder);
        DialogClickListener okListener = builder.getOkListener(builder);
        DialogClickListener cancelListener = builder.getCancelListener(builder);
        DialogClickListener closeListener = builder.getCloseListener(builder);
        View customView = builder.getCustomView(builder);

        final CommonDialog promptDialog = new CommonDialog(context, R.style.znkf_common_dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.znkf_dialog_permission_view, null);

        // 标题内容
        TextView dlgTitle = rootView.findViewById(R.id.dialog_title);
        dlgTitle.setText(title);

        // 显示内容
        ViewGroup contentScroll = rootView.findViewById(R.id.content_scroll);
        TextView content = rootView.findViewById(R.id.prompt_content);
        // A custom view takes the message TextView's place in the scroll container, so the message
        // text is ignored whenever a custom view is set.
        if (customView != null) {
            contentScroll.removeView(content);
            contentScroll.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            content.setText(message);
        }

        //弹窗关闭按钮
        ImageView closeBtn = rootView.findViewById(R.id.dialog_close);
        // Each button runs its listener before dismissing, so the listener sees the dialog still
        // showing. Dismissal happens whether or not a listener was set.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v, promptDialog);
                }
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
            }
        });
        // 确定按钮
        Button confirmBtn = rootView.findViewById(R.id.ok_btn);
        // A null or empty label falls back to the default OK string; the cancel button below does
        // the same with its default string.
        if (TextUtils.isEmpty(ok)) {
            confirmBtn.setText(context.getResources().getString(R.string.znkf_button_ok));
        } else {
            confirmBtn.setText(ok);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v, promptDialog);
                }
                if (promptDialog != null) {
                    promptDialog.dismiss();
                }
            }
        });

        // 取消按钮
        TextView cancelBtn = rootView.findViewById(R.id.cancel_btn);
        if (TextUtils.isEmpty(cancel)) {
            cancelBtn.setText(context.getResources().getString(R.string.znkf_button_cancel));
        } else {
            cancelBtn.setText(cancel);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v, promptDialog);
                }
                promptDialog.dismiss();
            }
        });

        promptDialog.setContentView(rootView, new ViewGroup.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.znkf_dp_270), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back presses and outside touches do not close the dialog. It closes through the close,
        // OK or cancel views, or when the caller dismisses it.
        promptDialog.setCancelable(false);
        return promptDialog;
    }

    /**
     * The setters return the builder so calls can be chained. Cancel and close listeners have no
     * setters and are assigned through the public fields, and the context is fixed by the
     * constructor.
     */
    public static class Builder {
        public String title;
        public String message;
        public String ok;
        public String cancel;
        public DialogClickListener okListener;
        public DialogClickListener cancelListener;
        public DialogClickListener closeListener;
        public Context context;
        public View customView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A null context yields null instead of a dialog, so callers must check the result before
         * showing it.
         */
        public CommonDialog create() {
            if (context == null) {
                return null;
            }
            return buildPermissionDialog(this);
        }

        /**
         * These getters are static and take the builder as an argument. buildPermissionDialog
         * calls them through an instance, which Java allows, with that same builder passed in.
         */
        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static String getOkText(Builder builder) {
            return builder.ok;
        }

        public static String getCancelText(Builder builder) {
            return builder.cancel;
        }

        public static DialogClickListener getOkListener(Builder builder) {
            return builder.okListener;
        }

        public static DialogClickListener getCloseListener(Builder builder) {
            return builder.closeListener;
        }

        public static DialogClickListener getCancelListener(Builder builder) {
            return builder.cancelListener;
        }

        public static View getCustomView(Builder builder) {
            return builder.customView;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public Builder setOkListener(DialogClickListener l) {
            this.okListener = l;
            return this;
        }

        public Builder setTitle(String s) {
            this.title = s;
            return this;
        }

        public Builder setMessage(String s) {
            this.message = s;
            return this;
        }

        public Builder setOkText(String s) {
            this.ok = s;
            return this;
        }

        public Builder setCancelText(String s) {
            this.cancel = s;
            return this;
        }
    }

    /**
     * Receives the clicked view and the dialog. In buildPermissionDialog, the dialog is dismissed
     * right after this call returns.
     */
    public interface DialogClickListener {
        void onClick(View v, Dialog dialog);
    }

}
