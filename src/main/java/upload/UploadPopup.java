/*
 * Bottom popup offering take-photo, select-image and cancel, which requests the needed permissions
 * and then calls FileUploadHelper according to the inherited mode. It builds its own helper with
 * itself as the popup, so the helper's result handlers dismiss this window, and the dismiss
 * listener then cancels any pending web callbacks. onShowFileChooser, a bus subscriber, stores the
 * web callbacks, switches to H5_MODE and shows the popup. Taking a photo asks for storage
 * permission first and then camera permission; selecting asks for storage permission only.
 */
package upload;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ui.DisplayUtils;
import ui.PermissionDialogs;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.lifecycle.permission.IPermissionResult;
import com.evtanix.znkflib.support.lifecycle.permission.PermissionManager;

import config.AppConfig;

import event.FileChooserEvent;

public class UploadPopup extends UploadPopupBase implements View.OnClickListener {

    public View contentView;
    public TextView photoOption;
    public FileUploadHelper uploadHelper;
    public TextView selectImgOption;
    public TextView cancelOption;
    public Context context;
    public View anchorView;

    /**
     * The view is the anchor that the popup is shown against, and its context must be an Activity
     * because it is cast to one here and in the dismiss and show hooks.
     */
    public UploadPopup(View view) {
        super();
        context = view.getContext();
        anchorView = view;
        uploadHelper = new FileUploadHelper((Activity) context, this);
        initViews();
    }

    public final void initViews() {
        // Inflated with no parent, so the popup's own width and height below set its size: full
        // width, content height.
        contentView = LayoutInflater.from(context).inflate(R.layout.znkf_layout_upload_pic, null);
        setContentView(contentView);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ZnkfBottomSubTagAnimation);
        // Every dismissal, whether from cancel, a result handler or a second toggle, runs
        // onPopupDismissed.
        setOnDismissListener(this::onPopupDismissed);

        photoOption = contentView.findViewById(R.id.tv_photo);
        photoOption.setOnClickListener(this);
        selectImgOption = contentView.findViewById(R.id.tv_select_img);
        selectImgOption.setOnClickListener(this);
        cancelOption = contentView.findViewById(R.id.tv_cancel);
        cancelOption.setOnClickListener(this);
    }

    /**
     * popup消息 关闭事务处理
     */
    private void onPopupDismissed() {
        DisplayUtils.onPopupDismiss((Activity) context);
        // A web chooser still waiting when the popup closes receives null, so the page learns the
        // choice was cancelled.
        uploadHelper.clearCallbacks();
    }

    public void showFileChooser() {
        // The show hook runs before toggling, even when togglePopup ends up hiding an already
        // visible popup.
        DisplayUtils.onPopupShow((Activity) context);
        togglePopup();
    }

    /**
     * 切换显示/隐藏状态
     */
    public void togglePopup() {
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The photo option chains storage then camera permission before opening a camera.
        if (viewId == R.id.tv_photo) {
            requestStoragePermission();
        } else if (viewId == R.id.tv_select_img) {
            //选择图片、视频、文件时动态申请权限
            requestFile(SELECT_IMG);
        } else if (viewId == R.id.tv_cancel) {
            // Cancel only dismisses; the dismiss listener does the callback cleanup.
            dismiss();
        }
    }

    /**
     * 申请存储权限
     */
    public void requestStoragePermission() {
        PermissionManager.requestPrivacyPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "授权通知", context.getString(R.string.znkf_permission_dialog_external_storage),
                new IPermissionResult() {
                    @Override
                    public void granted() {
                        requestCameraPermission();
                    }

                    @Override
                    public void deny(boolean alwaysDeny) {
                        // The settings dialog appears only on permanent denial, and in both deny
                        // cases the camera permission is still requested next.
                        if (alwaysDeny) {
                            Dialog dialog = PermissionDialogs.createTwoButtonDialog(context, "温馨提示", String.format(context.getResources().getString(R.string.znkf_permission_tip_storage),
                                    AppConfig.getInstance().getAppName()), "取消", "去设置", false);
                            Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            Button okButton = dialog.findViewById(R.id.ok_btn);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DisplayUtils.openAppSettings(context);

                                }
                            });
                            dialog.show();
                        }
                        // The camera request goes ahead even without storage permission.
                        requestCameraPermission();
                    }
                });
    }

    /**
     * 申请照相权限
     */
    public void requestCameraPermission() {
        PermissionManager.requestPrivacyPermission(context, Manifest.permission.CAMERA,
                "授权通知", context.getString(R.string.znkf_permission_dialog_camera),
                new IPermissionResult() {
                    @Override
                    public void granted() {
                        // IM_MODE uploads the photo itself, while H5_MODE hands the Uri to the web
                        // callbacks. Any other mode does nothing.
                        if (mode == IM_MODE) {
                            uploadHelper.openCamera();
                        } else if (mode == H5_MODE) {
                            uploadHelper.openCameraForH5();
                        }
                    }

                    @Override
                    public void deny(boolean alwaysDeny) {
                        // On camera denial nothing opens, and the popup stays until the user
                        // closes it.
                        if (alwaysDeny) {
                            Dialog dialog = PermissionDialogs.createTwoButtonDialog(context, "温馨提示", String.format(context.getResources().getString(R.string.znkf_permission_tip_camera),
                                    AppConfig.getInstance().getAppName()), "取消", "去设置", false);
                            Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            Button okButton = dialog.findViewById(R.id.ok_btn);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DisplayUtils.openAppSettings(context);

                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Callbacks are stored before showing so results from this session reach them. This class
     * never sets mode back to IM_MODE: the chat view's own openings set it before they show the popup.
     */
    @VSubscribe
    public void onShowFileChooser(FileChooserEvent event) {
        // Either callback may be null; FileUploadHelper delivers to the multi-file one first.
        uploadHelper.setFileCallback(event.fileCallback);
        uploadHelper.setSingleFileCallback(event.singleFileCallback);
        setMode(H5_MODE);
        showFileChooser();
    }

    /**
     * Same values as FileUploadHelper's constants, which its pickers compare against.
     */
    private static final String SELECT_IMG = "图片";
    private static final String SELECT_FILE = "文件";

    /**
     * In IM_MODE the selector is forwarded only when it matches one of the two constants; in
     * H5_MODE it is ignored and the image-only picker opens. onClick only ever passes SELECT_IMG.
     */
    public void requestFile(String selectFile) {
        PermissionManager.requestPrivacyPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "授权通知", context.getString(R.string.znkf_permission_dialog_external_storage),
                new IPermissionResult() {
                    @Override
                    public void granted() {
                        if (mode == IM_MODE) {
                            if (TextUtils.equals(SELECT_IMG, selectFile)) {
                                uploadHelper.openPicker(SELECT_IMG);
                            } else if (TextUtils.equals(SELECT_FILE, selectFile)) {
                                uploadHelper.openPicker(SELECT_FILE);
                            }
                        } else if (mode == H5_MODE) {
                            uploadHelper.openImagePicker();
                        }
                    }

                    @Override
                    public void deny(boolean alwaysDeny) {
                        // As with the camera, denial opens nothing; a permanent denial also shows
                        // the settings dialog.
                        if (alwaysDeny) {
                            Dialog dialog = PermissionDialogs.createTwoButtonDialog(context, "温馨提示", String.format(context.getResources().getString(R.string.znkf_permission_tip_storage),
                                    AppConfig.getInstance().getAppName()), "取消", "去设置", false);
                            Button cancelButton = dialog.findViewById(R.id.cancel_btn);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            Button okButton = dialog.findViewById(R.id.ok_btn);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DisplayUtils.openAppSettings(context);

                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

}
