/*
 * Shows a full-screen popup for one download URL. It asks a server for the file's name, size and
 * suffix, then offers to open a local copy or to download it. The constructor starts loadFileInfo,
 * whose callbacks set fileSuffix and call updateButtonText. buildFileInfo joins that suffix to a
 * name taken from the URL to form the local path, so openOrDownload and the button label both
 * depend on the info request having set it. Downloads go through DownloadManager, and their
 * callbacks post button changes through GlobalHandler.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ui.DisplayUtils;
import ui.FileNameUtils;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.GlobalHandler;
import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.RequestInfo;
import com.evtanix.znkflib.support.reactive.Observer;
import com.evtanix.znkflib.util.download.FileInfo;
import com.evtanix.znkflib.view.LoadingProgress;

import download.DownloadCallback;
import download.DownloadManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.ZnkfJsonParser;

import model.RemoteFileInfo;

import config.ConfigManager;

public class DownloadPopup extends BasePopup {

    private View anchorView;
    /**
     * The anchor's context cast to Activity, so the constructor throws ClassCastException if the
     * anchor does not belong to an Activity; it is used for resources, toasts and startActivity.
     */
    private Activity activity;
    private String downloadUrl;
    private View contentView;
    private Button openButton;
    private LoadingProgress loadingView;
    private TextView fileSizeView;
    private TextView fileNameView;
    private View fakeStatusBar;

    //状态栏的高度
    private int statusBarHeight;

    /**
     * The file extension with its leading dot, such as ".pdf", which stays empty until info loads.
     * The local file name and the MIME choice in openFile both read it, so it must be set before
     * either can find or open the right file.
     */
    private String fileSuffix = "";

    /**
     * Builds the popup but does not show it, since toggle does that. It ends by starting the
     * asynchronous info request, so the button keeps its layout text until a response or failure
     * arrives.
     */
    public DownloadPopup(View parent, String url) {
        anchorView = parent;
        Context context = parent.getContext();
        activity = (Activity) context;
        downloadUrl = url;
        statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.znkf_layout_download, null);

        loadingView = contentView.findViewById(R.id.progress_loading);
        fileSizeView = contentView.findViewById(R.id.tv_file_size);
        fileNameView = contentView.findViewById(R.id.tv_file_name);
        contentView.findViewById(R.id.iv_download_back).setOnClickListener(this::onCloseClicked);
        openButton = contentView.findViewById(R.id.btn_open);
        openButton.setOnClickListener(this::onOpenClicked);
        fakeStatusBar = contentView.findViewById(R.id.fake_status_bar);
        // Sizes the placeholder view to the status bar height. With clipping off and full-screen
        // size the popup can extend under the status bar, and this pushes the content below it.
        fakeStatusBar.getLayoutParams().height = statusBarHeight;
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions, and an empty BitmapDrawable draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.ZnkfSettingAnimation);
        loadFileInfo();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onOpenClicked(View v) {
        openOrDownload();
    }

    /**
     * 打开
     */
    private void openFile(File file) {
        // FLAG_GRANT_READ_URI_PERMISSION below lets the chosen viewer read this URI. Each
        // setDataAndType branch replaces the data set here with the same URI plus a MIME type.
        Intent intent = new Intent("", DisplayUtils.getUriForFile(activity, file));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The type follows fileSuffix case-insensitively, so ".DOCX" takes the Word branch.
        // ".html" and any unlisted suffix, including "", send the URI with no type.
        if (fileSuffix.equalsIgnoreCase(".pdf")) {
            intent.setDataAndType(DisplayUtils.getUriForFile(activity, file), "application/pdf");
        } else if (fileSuffix.equalsIgnoreCase(".doc") || fileSuffix.equalsIgnoreCase(".docx")) {
            intent.setDataAndType(DisplayUtils.getUriForFile(activity, file), "application/msword");
        } else if (fileSuffix.equalsIgnoreCase(".txt")) {
            intent.setDataAndType(DisplayUtils.getUriForFile(activity, file), "text/plain");
        } else if (fileSuffix.equalsIgnoreCase(".xls") || fileSuffix.equalsIgnoreCase(".xlsx")) {
            intent.setDataAndType(DisplayUtils.getUriForFile(activity, file), "application/vnd.ms-excel");
        } else if (fileSuffix.equalsIgnoreCase(".ppt") || fileSuffix.equalsIgnoreCase(".pptx")) {
            intent.setDataAndType(DisplayUtils.getUriForFile(activity, file), "application/vnd.ms-powerpoint");
        } else if (fileSuffix.equalsIgnoreCase(".html")) {
            intent.setData(DisplayUtils.getUriForFile(activity, file));
        }
        // startActivity would throw ActivityNotFoundException when nothing resolves, so a toast is
        // shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.znkf_open_file_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the value of the url= query parameter of downloadUrl as filePath and sends it to the
     * configured file-name endpoint. For the query "url=/a/b.pdf&t=1" filePath is "/a/b.pdf".
     * Without an "&" past index 0, everything after "url=" is taken. A URL with no query returns
     * before any request, so the name, the size and the button label stay unset.
     */
    private void loadFileInfo() {
        String filePath = "";
        try {
            URL url = new URL(downloadUrl);
            String query = url.getQuery();
            if (query == null) return;
            filePath = query.indexOf("&") > 0 ? (query.substring(query.indexOf("url=") + 4, query.indexOf("&"))) : (query.substring(query.indexOf("url=") + 4));
            ZnkfLog.d("DownloadPop", "download fileName requestUrl's filePath param = " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestInfo info = new RequestInfo.Builder()
                .url(ConfigManager.getInstance().getUrl("znkf_download_file_name"))
                .putParam("filePath", filePath)
                .build();
        FineHttp.get().newObservable(info)
                .map(response -> {
                    return parseInfo(response);
                })
                .subscribe(new Observer<RemoteFileInfo>() {
                    @Override
                    public void success(RemoteFileInfo info) {
                        onInfoLoaded(info);
                    }

                    @Override
                    public void fail(String error) {
                        // On a failed request the name and suffix come from downloadUrl itself,
                        // and the size text is left unchanged.
                        if (TextUtils.isEmpty(downloadUrl)) {
                            return;
                        }
                        try {
                            URL url = new URL(downloadUrl);
                            String rawPath = url.getPath();
                            // The suffix keeps its leading dot, as openFile and buildFileInfo
                            // expect: the path "/d/report.pdf" gives ".pdf", a path with no dot "".
                            fileSuffix = rawPath.lastIndexOf(".") < 0 ? "" : rawPath.substring(rawPath.lastIndexOf("."));
                            fileNameView.setText(FileNameUtils.getNameFromUrl(downloadUrl) + fileSuffix);
                            ZnkfLog.d("DownloadPop", "文件后缀 = " + fileSuffix);
                            ZnkfLog.d("DownloadPop", "文件名 = " + FileNameUtils.getNameFromUrl(downloadUrl) + fileSuffix);
                            updateButtonText();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onInfoLoaded(RemoteFileInfo info) {
                        // An empty name from the server counts as failure: only the error text is
                        // shown, and fileSuffix and the button keep their earlier values.
                        if (TextUtils.isEmpty(info.getFileName())) {
                            fileSizeView.setText(activity.getResources().getString(R.string.znkf_fetch_file_error));
                        } else {
                            fileNameView.setText(info.getFileName());
                            /** 下载前的文件大小显示 **/
                            fileSizeView.setText("文件大小：" + info.getFileSize());
                            fileSuffix = info.getSuffix();
                            ZnkfLog.d("DownloadPop", "文件后缀 = " + fileSuffix);
                            ZnkfLog.d("DownloadPop", "文件名 = " + info.getFileName());
                            updateButtonText();
                        }
                    }
                });
    }

    private RemoteFileInfo parseInfo(String response) {
        return ZnkfJsonParser.parseFileInfo(response);
    }

    /**
     * Labels the button "open" only when a non-empty file exists at the path buildFileInfo gives,
     * so a zero-length file counts as not downloaded. It creates the download directory if it is
     * missing. It uses the same test as openOrDownload, so the label matches what a click will do.
     */
    private void updateButtonText() {
        FileInfo info = buildFileInfo();
        File path = new File(info.getFilePath());
        if (!path.exists()) {
            path.mkdirs();
        }
        String filePathName = info.getFullPath();
        File localFile = new File(filePathName);
        if (localFile.exists() && localFile.isFile() && localFile.length() > 0) {
            openButton.setText(activity.getResources().getString(R.string.znkf_open_file));
        } else {
            openButton.setText(activity.getResources().getString(R.string.znkf_download_file));
        }
    }

    /**
     * Opens the local copy when it passes that same existence and length test. Otherwise it starts
     * a download and switches the button to its downloading state.
     */
    private void openOrDownload() {
        FileInfo info = buildFileInfo();
        File path = new File(info.getFilePath());
        if (!path.exists()) {
            path.mkdirs();
        }
        String filePathName = info.getFullPath();
        File localFile = new File(filePathName);
        if (localFile.exists() && localFile.isFile() && localFile.length() > 0) {
            openFile(localFile);
        } else {
            startDownload(info);
            openButton.setText(activity.getResources().getString(R.string.znkf_downloading));
            // Blocks a second download until the download finishes or fails.
            openButton.setClickable(false);
        }
    }

    /**
     * The local path is the app's external Documents directory plus "/file/" plus the URL-derived
     * name plus fileSuffix, so a suffix of ".pdf" gives ".../file/<name>.pdf". Called before
     * fileSuffix is set, it yields a name with no extension, which is a different file.
     */
    private FileInfo buildFileInfo() {
        String path = anchorView.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        // 创建下载后的文件路径
        String filePath = path + "/file/";
        ZnkfLog.d("DownloadPop", "filePath = " + filePath);
        String fileName = FileNameUtils.getNameFromUrl(downloadUrl) + fileSuffix;
        ZnkfLog.d("DownloadPop", "fileName = " + fileName);
        return new FileInfo(downloadUrl, filePath, fileName);
    }

    private void startDownload(FileInfo info) {
        DownloadManager.getInstance().download(info, new DownloadCallback() {
            @Override
            public void onFinish(FileInfo info) {
                ZnkfLog.d("DownloadPop", "download finish, path = " + info.getFullPath());
                // As in onError, view changes are posted rather than made on the calling thread.
                GlobalHandler.post(() -> {
                    showOpenButton(info);
                });
            }

            @Override
            public void onStop(boolean retry) {
                // Only logs, so the button stays disabled with its downloading text.
                ZnkfLog.d("DownloadPop", "download stop, isNeedRestart = " + retry);
            }

            @Override
            public void onProgress(String store, boolean reDown, long total, long load) {

            }

            @Override
            public void onError(int errType, FileInfo info) {
                ZnkfLog.d("DownloadPop", "download loadError, errorCode = " + errType);
                // Called on the download thread: the toast and the button, free for a new try, go
                // through the main thread.
                GlobalHandler.post(() -> {
                    Toast.makeText(activity, activity.getResources().getString(R.string.znkf_download_error), Toast.LENGTH_SHORT).show();
                    openButton.setClickable(true);
                    openButton.setText(activity.getResources().getString(R.string.znkf_download_file));
                });
            }

            //显示打开按钮
            private void showOpenButton(FileInfo info) {
                openButton.setClickable(true);
                openButton.setText(activity.getResources().getString(R.string.znkf_open_file));
                // A size of zero or less keeps the size text shown before the download.
                if (info.getSize() > 0) {
                    fileSizeView.setText("文件大小：" + info.formatSize());
                }
            }
        });
    }

    @Override
    public void toggle() {
        // Shows the popup over the anchor's window when hidden and dismisses it when shown.
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
        } else {
            dismiss();
        }
    }


}
