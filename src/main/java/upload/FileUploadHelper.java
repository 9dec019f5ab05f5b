/*
 * Lets the user take or pick an image or file and then either hands the resulting Uri to web-page
 * callbacks or uploads the file and posts its URL on the voice assistant bus. Pickers and the
 * camera start through ActivityResultManager, whose results land in the private on*Result methods.
 * Those methods either feed fileCallback or singleFileCallback (the H5 path) or call uploadFile
 * (the upload path). uploadFile picks an endpoint and a response handler from string resources,
 * and each handler posts a ContentChangeEvent only after isUploadFailed accepts the response.
 * cameraPath and cameraUri are written when the camera is opened and read when its result arrives,
 * and every result handler ends by dismissing the popup it was given.
 */
package upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import ui.FileUploader;
import ui.UriUtil;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;
import com.evtanix.znkflib.support.lifecycle.activity.ActivityResultManager;
import com.evtanix.znkflib.support.log.ZnkfLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import event.ContentChangeEvent;

import net.ZnkfJsonParser;

import org.json.JSONObject;

import config.AppConfig;

import config.ConfigManager;

/**
 * 用于处理文件上传的类，支持拍照、选择图片和文件等操作
 * 同时处理 Activity 结果并上传文件到指定的 URL。
 */
public class FileUploadHelper {

    /**
     * Log tag shared by every debug line in this class.
     */
    private static final String ZNKF_IM_ACTIVITY_RESULT_HELPER = "ActivityResultHelper";
    /**
     * Selector values compared by openPicker, onPickResult and uploadFile; the literals written
     * inline in openPicker and onPickResult must stay equal to these.
     */
    private static final String SELECT_IMG = "图片";
    private static final String SELECT_FILE = "文件";

    /**
     * Supplies the context, content resolver and string resources, and hosts every
     * ActivityResultManager request.
     */
    public Activity activity;
    public PopupWindow popup;
    /**
     * FileProvider Uri of the latest capture file, set when a camera is opened and handed to the
     * web callbacks by onH5CameraResult.
     */
    public Uri cameraUri;
    /**
     * Filesystem path of the latest temp image, written by createImageFile and uploaded later by
     * uploadCameraPhoto.
     */
    public String cameraPath;
    /**
     * Web callback for multi-file choosers; when both callbacks are set, this one receives the
     * result and the single one is left untouched.
     */
    public ValueCallback<Uri[]> fileCallback;
    public ValueCallback<Uri> singleFileCallback;

    public FileUploadHelper(Activity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    /**
     * 创建用于存储图片的临时文件。
     */
    public final File createImageFile() {
        try {
            File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile puts a random part between the timestamp prefix and the ".jpg"
            // suffix, so two captures within one second still get distinct files.
            File tempFile = File.createTempFile(timeStamp, ".jpg", directory);
            // The path is stored as a side effect because the camera result carries no path;
            // uploadCameraPhoto reads it from here.
            cameraPath = tempFile.getPath();
            return tempFile;
        } catch (Exception ex) {
            // Because failures are rethrown unchecked, this method never returns null, and an
            // error propagates out of openCamera instead of being skipped by its null check.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 关闭弹出窗口
     */
    public final void dismissPopup() {
        // Every result handler calls this; dismissing the owning UploadPopup also runs its dismiss
        // listener, which clears the web callbacks.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 打开选择图片的文件选择器。
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result, success flag plus returned Intent, arrives in onH5AlbumResult.
        ActivityResultManager.get(activity).startActivityResult(intent, this::onH5AlbumResult);
    }

    /**
     * 处理选择图片的结果
     */
    private void onH5AlbumResult(boolean success, Intent data) {
        if (success) {
            Uri uri = resolveImageUri(data);
            if (fileCallback != null) {
                fileCallback.onReceiveValue(new Uri[]{uri});
                // The callback is nulled after use so the dismiss listener's clearCallbacks cannot
                // deliver a second value to it.
                fileCallback = null;
            } else if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(uri);
                singleFileCallback = null;
            }

            ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "H5 相册选择 = " + (uri != null ? uri.toString() : ""));
        } else {
            // Cancellation still completes the web chooser: clearCallbacks delivers null to
            // whichever callback is pending.
            clearCallbacks();
        }
        // Runs after the callbacks are consumed or cleared, so the dismiss listener finds nothing
        // left to cancel.
        dismissPopup();
    }

    /**
     * 解析图片 URI
     */
    public final Uri resolveImageUri(Intent data) {
        // Expects data with a Uri that has a scheme. For file Uris the intent type is read as
        // well.
        Uri uri = data.getData();
        // Content Uris pass through unchanged; only a file Uri with an image type is rewritten.
        String type = data.getType();
        // A file Uri's decoded path is looked up in the MediaStore images table by its DATA column
        // and replaced by a content Uri when a row matches.
        if (uri.getScheme().equals("file") && type.contains("image/")) {
            String imgPath = uri.getEncodedPath();
            if (imgPath != null) {
                String decodedPath = Uri.decode(imgPath);
                ContentResolver cr = activity.getContentResolver();
                StringBuffer buf = new StringBuffer();
                // Builds the selection "(DATA=?)", so the path is bound as a selection argument
                // instead of being spliced into the SQL.
                buf.append("(")
                        .append(MediaStore.Images.Media.DATA).append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buf.toString(), new String[]{decodedPath}, null);
                int index = 0;
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    cur.moveToNext();
                }
                // An id of 0 is treated as no match, and the original file Uri is returned.
                if (index != 0) {
                    Uri resultUri = Uri.parse("content://media/external/images/media/" + index);
                    if (resultUri != null) {
                        uri = resultUri;
                    }
                }
            }
        }
        return uri;
    }

    public void openPicker(String selectFile) {
        Intent photoPickerIntent = new Intent();
        // The gallery branch also allows videos; the chosen selector is passed through to
        // onPickResult, which decides how to upload.
        if (TextUtils.equals("图片", selectFile)) {
            photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*,video/*");
        } else if (TextUtils.equals("文件", selectFile)) {
            photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("*/*");
        }
        ActivityResultManager.get(activity).startActivityResult(photoPickerIntent, (success, data) -> {
            onPickResult(selectFile, success, data);
        });
    }

    /**
     * 处理允许 选择图片 结果
     */
    private void onPickResult(String selectFile, boolean success, Intent data) {
        // Documents are routed to uploadFile unchanged, so they take the uncompressed branch only
        // when the upload flag resource is "0".
        if (success && TextUtils.equals("文件", selectFile)) {
            // A picked document has no media path: UriUtil resolves it or copies its content.
            uploadFile(UriUtil.getPath(activity, resolveImageUri(data)), selectFile);
        } else if (success) {
            Uri uri = resolveImageUri(data);
            ContentResolver cr = activity.getContentResolver();
            String[] proj = {MediaStore.Images.Media.DATA};
            // Queries only the DATA column of the picked item; when the query returns null,
            // nothing is uploaded but the popup is still dismissed.
            Cursor cursor = cr.query(uri, proj, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(proj[0]);
                // Only the first row is read. Images upload from the DATA path, or through UriUtil
                // when the picking app's provider has no DATA column.
                cursor.moveToFirst();
                String photoPath = index >= 0 ? cursor.getString(index) : UriUtil.getPath(activity, uri);
                // Only the image selector uploads from this branch.
                if (TextUtils.equals("图片", selectFile)) {
                    uploadFile(photoPath, selectFile);
                }
                cursor.close();
            }
        }
        dismissPopup();
    }

    /**
     * 打开摄像 到指定图片url
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles ACTION_IMAGE_CAPTURE, nothing starts and the popup stays open.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority is the package name plus ".znkf.fileprovider" and must match a
                // FileProvider registered under that name, or getUriForFile throws.
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".znkf.fileprovider", photoFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With EXTRA_OUTPUT the camera writes the image into the temp file, so the result
                // Intent is not read and onCameraResult uploads cameraPath instead.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                ActivityResultManager.get(activity).startActivityResult(takePictureIntent, this::onCameraResult);
            }
        }
    }

    /**
     * 打开摄像 到Uri
     */
    public void openCameraForH5() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".znkf.fileprovider", photoFile);
                // Unlike openCamera, no read-grant flag is added here; the result goes to
                // onH5CameraResult.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                ActivityResultManager.get(activity).startActivityResult(takePictureIntent, this::onH5CameraResult);
            }
        }
    }

    /**
     * 处理摄像结果
     */
    private void onCameraResult(boolean success, Intent data) {
        if (success) {
            uploadCameraPhoto();
        }
        dismissPopup();
    }

    /**
     * 处理 H5 拍照结果
     */
    private void onH5CameraResult(boolean success, Intent data) {
        if (success) {
            // The web page receives the FileProvider content Uri, not a filesystem path.
            Uri uri = cameraUri;
            if (fileCallback != null) {
                fileCallback.onReceiveValue(new Uri[]{uri});
                fileCallback = null;
            } else if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(uri);
                singleFileCallback = null;
            }
            ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "H5 拍照 = " + (uri != null ? uri.toString() : ""));
        } else {
            clearCallbacks();
        }
        dismissPopup();
    }

    /**
     * 上传通过拍照 获取的图片
     */
    public void uploadCameraPhoto() {
        // Uses the image selector so the capture takes the compressing upload path.
        uploadFile(cameraPath, SELECT_IMG);
    }

    /**
     * 上传文件或图片。
     *
     * @param filePath 文件路径
     * @param selectFile 文件类型（图片或文件）
     */
    public void uploadFile(String filePath, String selectFile) {
        // shanxi 使用单独的上传地址，并附带 openId 参数
        if (activity.getResources().getString(R.string.znkf_qs_id).equals("shanxi")) {
            // This branch compresses, uploads with the openId parameter to its own URL key, and
            // reads the response in onUploadResponse, which expects a different JSON shape.
            Map<String, String> params = new HashMap<>(1);
            params.put("openId", AppConfig.getInstance().getEntranceInfo().getUser());
            FileUploader.getInstance().compressAndUploadAsync(filePath, "file", ConfigManager.getInstance().getValue("znkf_upload_pic_url_shanxi"), params, activity);
            // Each branch registers its response handler on the FileUploader singleton right after
            // starting the upload.
            FileUploader.getInstance().setCallback((code, response) -> {
                onUploadResponse(code, response);
            });
        } else if (TextUtils.equals(activity.getResources().getString(R.string.znkf_default_add_upload_icon_and_file), "0")) {
            //没有上传icon和上传文件需求
            if (TextUtils.equals(selectFile, SELECT_FILE)) {
                // Files are uploaded without compression and without parameters; a selector
                // matching neither constant uploads nothing in this branch.
                FileUploader.getInstance().uploadFileAsync(filePath, "file", ConfigManager.getInstance().getValue("znkf_upload_pic_url"), null);
                FileUploader.getInstance().setCallback((code, response) -> {
                    onFileUploaded(filePath, code, response);
                });
            } else if (TextUtils.equals(selectFile, SELECT_IMG)) {
                FileUploader.getInstance().compressAndUploadAsync(filePath, "file", ConfigManager.getInstance().getValue("znkf_upload_pic_url"), null, activity);
                FileUploader.getInstance().setCallback((code, response) -> {
                    onImageUploaded(filePath, code, response);
                });
            }
        } else {
            // Default branch: compressed upload with openId to the standard URL, handled by
            // onMediaUploaded.
            Map<String, String> params = new HashMap<>(1);
            params.put("openId", AppConfig.getInstance().getEntranceInfo().getUser());
            FileUploader.getInstance().compressAndUploadAsync(filePath, "file", ConfigManager.getInstance().getValue("znkf_upload_pic_url"), params, activity);
            FileUploader.getInstance().setCallback((code, response) -> {
                onMediaUploaded(filePath, code, response);
            });
        }
    }

    /**
     * 处理文件上传结果。
     *
     * @param path 文件路径
     * @param code 上传结果代码
     * @param response 上传响应数据
     */
    private void onFileUploaded(String path, int code, String response) {
        ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "FileUpload response data = " + response);
        // url holds the response's data on success or its message on rejection, and isUploadFailed
        // uses it as the toast text.
        String url = ZnkfJsonParser.parseDataOrMsg(response);
        if (isUploadFailed(code, response, url)) {
            return;
        }
        // Files are posted with their name under the "send_file_url" topic.
        VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url, getFileName(path)), new String[]{"send_file_url"});
    }

    /**
     * 处理图片上传结果。
     *
     * @param path 文件路径
     * @param code 上传结果代码
     * @param response 上传响应数据
     */
    private void onImageUploaded(String path, int code, String response) {
        ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "FileUpload response data = " + response);
        String url = ZnkfJsonParser.parseDataOrMsg(response);
        if (isUploadFailed(code, response, url)) {
            return;
        }
        // An .mp4 upload carries its file name in the event, while other images post the URL
        // alone; both go to "send_img_url".
        if (path.endsWith(".mp4")) {
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url, getFileName(path)), new String[]{"send_img_url"});
        } else {
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url), new String[]{"send_img_url"});
        }
    }

    /**
     * 上传失败（code 不为 1）或服务器拒绝（返回的 code 不为 0）时为 true：
     * 拒绝的 msg 以提示显示，不作为链接发出。
     */
    private boolean isUploadFailed(int code, String response, String msg) {
        // For example, code 1 with a success response returns false; code 1 with a rejection whose
        // msg is non-empty shows that msg and returns true; any code other than 1 returns true
        // silently.
        if (code == 1 && ZnkfJsonParser.isSuccessCode(response)) {
            return false;
        }
        if (code == 1 && !TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * 获取上传文件的名字
     *
     * @param path 文件路径
     */
    public String getFileName(String path) {
        String fileName = "";
        // For "/a/b/c.mp4" this gives "c.mp4"; a path with no slash gives "".
        int index = path.lastIndexOf("/");
        if (index != -1) {
            fileName = path.substring(index + 1);
        }
        return fileName;
    }

    /**
     * 处理上传文件并获取上传响应。
     *
     * @param path 文件路径
     * @param code 上传结果代码
     * @param response 上传响应数据
     */
    private void onMediaUploaded(String path, int code, String response) {
        ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "FileUpload response data = " + response);
        String url = ZnkfJsonParser.parseDataOrMsg(response);
        if (isUploadFailed(code, response, url)) {
            return;
        }
        // The same .mp4 rule as onImageUploaded decides whether the file name goes with the URL.
        if (path.endsWith(".mp4")) {
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url, getFileName(path)), new String[]{"send_img_url"});
        } else {
            VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url), new String[]{"send_img_url"});
        }
    }

    /**
     * 处理上传文件然后获取上传响应数据。
     *
     * @param code 上传结果代码
     * @param response 上传响应数据
     */
    private void onUploadResponse(int code, String response) {
        ZnkfLog.d(ZNKF_IM_ACTIVITY_RESULT_HELPER, "FileUpload response data = " + response);
        try {
            // A response that is not a JSON object is printed and dropped, with no toast and no
            // event.
            JSONObject object = new JSONObject(response);
            String resultCode = object.optString("resultCode");

            String resultMsg = object.optString("resultMsg");
            String url = object.optString("url");
            // optString returns "" for a missing key, so an absent resultCode counts as failure
            // and toasts resultMsg, which may itself be empty.
            if ("0".equals(resultCode)) {
                VoiceAssistantBus.getDefault().post(new ContentChangeEvent(url), new String[]{"send_img_url"});
            } else {
                Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用于多文件选择的回调。
     */
    public void setFileCallback(ValueCallback<Uri[]> fileCallback) {
        // Replaces any earlier callback without calling it.
        this.fileCallback = fileCallback;
    }

    /**
     * 设置用于单文件选择的回调。
     */
    public void setSingleFileCallback(ValueCallback<Uri> singleFileCallback) {
        this.singleFileCallback = singleFileCallback;
    }

    /**
     * 清除上传回调引用。
     */
    public void clearCallbacks() {
        // Each pending callback receives null once and is dropped, so repeated calls do nothing
        // further.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(null);
            singleFileCallback = null;
        }
    }
}
