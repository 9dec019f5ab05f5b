package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Display, device and small string helpers shared by the SDK.
 */
public class DisplayUtils {

    /** The SDK version sent with every request as sdk_version. */
    public static final String SDK_VERSION = "1.0.0";

    private DisplayUtils() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Gives a protocol-relative URL ("//host/path") the https scheme; other values are returned
     * as they are, and null as "".
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens this app's page in the system settings, e.g. to grant a denied permission. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Whether WeChat is installed (the manifest lists its package under queries). */
    public static boolean isWxAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The local file of an image the page hands over. Base64 data, with or without a
     * "data:image/...;base64," prefix, is written to a temporary file; a file URL gives its path;
     * a path or a web URL is returned as it is, and so is data that is not Base64.
     */
    public static String resolveImagePath(String image) {
        if (TextUtils.isEmpty(image) || image.startsWith("/") || image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        if (image.startsWith("file://")) {
            return Uri.parse(image).getPath();
        }
        String data = image;
        String suffix = ".png";
        if (image.startsWith("data:")) {
            int comma = image.indexOf(',');
            String header = image.substring(5, Math.max(comma, 5));
            if (header.startsWith("image/jpeg") || header.startsWith("image/jpg")) {
                suffix = ".jpg";
            }
            data = image.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            File file = File.createTempFile("znkf_image", suffix);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            return image;
        }
    }

    /** The last positive keyboard height measured in this process (kept in memory only). */
    private static int keyboardHeight;

    /** Lets the window resize above the soft keyboard. */
    public static void adjustSoftInput(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The soft keyboard's height now: the root view's height less the bottom of the visible frame,
     * 0 while it is hidden. A positive height is kept for getKeyboardHeight.
     */
    public static int measureKeyboardHeight(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, root.getHeight() - visible.bottom);
        if (height > 0) {
            keyboardHeight = height;
        }
        return height;
    }

    /** The keyboard height last measured, 0 before any. */
    public static int getKeyboardHeight(Activity activity) {
        return keyboardHeight;
    }

    /** The screen height less the status bar, the room an Activity's content has. */
    public static int getContentHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
    }

    /** Dims the Activity while a popup is shown over it. */
    public static void onPopupShow(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.6f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    /** Undoes {@link #onPopupShow}. */
    public static void onPopupDismiss(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    /** A content Uri that other apps may read for a file of this app, through the library's FileProvider. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".znkf.fileprovider", file);
    }

    /** A bitmap from a base64 image, with or without a "data:image/...;base64," head; null if it isn't one. */
    public static Bitmap decodeBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
