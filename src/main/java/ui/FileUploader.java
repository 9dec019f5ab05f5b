/*
 * Uploads a file as a multipart/form-data POST and reports the outcome through a Handler.
 * uploadFileAsync and compressAndUploadAsync check the path, then run uploadFile on a pool thread;
 * the compressing variant first turns images into a JPEG in the external cache. uploadFile writes
 * the form fields and then the file part, sends size and progress messages, and finishes with
 * postResult. UploadHandler turns postResult's what-3 message into a ResultCallback.onResult call.
 * The shared instance, its one callback and one boundary string serve every upload.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtanix.znkflib.support.log.ZnkfLog;
import com.evtanix.znkflib.support.network.ThreadPools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import config.AppConfig;

public class FileUploader {

    /**
     * The boundary is generated once per process and separates the parts of every request.
     */
    public static final String boundary = UUID.randomUUID().toString();

    /**
     * Both timeouts are in milliseconds, so 1000 * 6 is six seconds.
     */
    public static int readTimeout = 1000 * 6;
    public static int connectTimeout = 1000 * 6;
    public ResultCallback callback;

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. This instance
     * is created in getInstance, so results arrive on the thread that first called getInstance,
     * and that thread must have a Looper.
     */
    public UploadHandler handler = new UploadHandler();
    public static HashMap<String, String> mimeTypes = null;

    static {
        // Keys are lower-case file suffixes, matched by getMimeType after it lower-cases the
        // suffix.
        mimeTypes = new HashMap<String, String>();
        mimeTypes.put("png", "image/png");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpe", "image/jpeg");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("txt", "text/plain");
    }

    public volatile static FileUploader instance;

    /**
     * Double-checked locking: the volatile field ensures other threads see a fully constructed
     * instance once it is non-null.
     */
    public static FileUploader getInstance() {
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;


        // In this pass inJustDecodeBounds is set, so only outWidth and outHeight are filled and no
        // pixels are allocated.
        BitmapFactory.decodeFile(path, opts);

        int height = opts.outHeight;
        int width = opts.outWidth;

        int sampleSize = 1;

        // 宽或高超过最大值时进行采样
        int MAX_THUMB = 300;
        // Images no larger than 300 on both sides keep sampleSize 1. Example: a 1200x900 image
        // gives ratios 4 and 3, so sampleSize is 3; the decoder rounds inSampleSize down to a
        // power of two, so it decodes at half size.
        if (height > MAX_THUMB || width > MAX_THUMB) {
            int heightRatio = Math.round((float) height / MAX_THUMB);
            int widthRatio = Math.round((float) width / MAX_THUMB);

            // 取较小的采样率
            sampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }

        BitmapFactory.Options scaledOpts = new BitmapFactory.Options();
        scaledOpts.inJustDecodeBounds = false;
        scaledOpts.inDither = false;
        scaledOpts.inPurgeable = true;
        scaledOpts.inInputShareable = true;
        scaledOpts.inSampleSize = sampleSize;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, scaledOpts);
        // The copy is immutable and in ARGB_8888. decodeFile returns null for files that are not
        // images, so callers must pass only decodable images, as compressAndUploadAsync ensures
        // with its bounds check.
        return scaledBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }


    /**
     * 对Bitmap进行压缩，并返回压缩后的文件 注意将文件保存到指定目录中
     *
     * @param filePath 原始文件路径
     * @param outPath  压缩后文件路径
     * @return 压缩后的文件，保存失败时为null
     */
    public static File compressImage(String filePath, String outPath) {
        //以指定的尺寸和比例为基础，生成压缩后的图片
        Bitmap bitMap = decodeScaledBitmap(filePath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division sets the threshold at 101 KiB. A 103,424-byte result gives 101, so it
        // is re-encoded at quality 30; a 103,423-byte result gives 100 and is kept.
        if (baos.toByteArray().length / 1024 > 100) { // 压缩后图片大于100kb时降低质量重新压缩

            baos.reset(); // 重置baos即清空baos
            bitMap.compress(Bitmap.CompressFormat.JPEG, 30, baos);// 以30的质量重新压缩，把压缩后的数据存放到baos中
        }
        byte[] bytes = baos.toByteArray();
        try {

            return saveBytesToFile(bytes, outPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after the return value is computed, so the bitmap is recycled
            // whether or not the save succeeded.
            if (!bitMap.isRecycled()) {
                bitMap.recycle();
            }
        }
        return null;
    }


    /**
     * 将字节流保存成文件
     *
     * @param data     字节流
     * @param fileName 文件名称
     * @return 保存的文件
     */
    public static File saveBytesToFile(byte[] data, String fileName) {
        BufferedOutputStream bos = null;
        File file = null;
        try {
            file = new File(fileName);
            // Missing parent directories are created first. If writing fails, the error is printed
            // and the File is still returned, so a non-null result does not prove the bytes
            // reached disk.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and also closes the FileOutputStream
                    // underneath.
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }


    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("HandlerLeak")
    public class UploadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 3, sent by postResult, reaches the callback. The what 1 total-size and
            // what 2 progress messages that uploadFile sends arrive here too and are dropped.
            if (msg.what == 3) {
                int status = msg.arg1;
                String result = (String) msg.obj;
                if (callback != null) {
                    callback.onResult(status, result);
                }
            }
        }
    }

    public final String getMimeType(File file) {
        String strFileName = "";
        String MIME = "application/x-www-form-urlencoded";
        if (file == null || !file.exists() || "".equals(file.getName())) {
            return MIME;
        }

        strFileName = file.getName();

        // The suffix starts after the first dot. "photo.v2.jpg" therefore yields "v2.jpg", which
        // has no entry and falls back to the form-urlencoded type. The same fallback covers a
        // null, missing, unnamed or dotless file.
        int index = strFileName.indexOf(".");

        if (index == -1)
            return MIME;

        String suffix = strFileName.substring(index + 1);

        String type = mimeTypes.get(suffix.toLowerCase());

        return type != null ? type : MIME;
    }


    public final void postResult(int status, String result) {
        // This hands the result to the handler's thread. Status 1 means HTTP 200 with a body, and
        // 0 means any other outcome.
        android.os.Message message = handler.obtainMessage(3);
        message.arg1 = status;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * 上传文件
     */
    public final void uploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
        try {
            URL url = new URL(requestURL);
            HttpURLConnection con;

            if (requestURL.contains("https")) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");

                // 使用系统默认的证书校验
                sslcontext.init(null, null, null);

                // setDefaultSSLSocketFactory changes the factory used by every HttpsURLConnection
                // created afterwards in the process, not only this one. It must run before
                // openConnection for this connection to pick it up.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                con = (HttpsURLConnection) url.openConnection();
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setReadTimeout(readTimeout);
            con.setConnectTimeout(connectTimeout);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "utf-8");
            con.setRequestProperty("connection", "keep-alive");
            // The boundary named in this header must match the delimiter lines written between the
            // parts below, or the server cannot split the body.
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());

            //设置其他参数
            if (param != null && param.size() > 0) {
                Iterator<String> it = param.keySet().iterator();
                while (it.hasNext()) {
                    // Each extra parameter becomes its own part: a delimiter line, a
                    // Content-Disposition header, a blank line, then the value and CRLF.
                    // getBytes() encodes it in the platform default charset.
                    StringBuffer sb = new StringBuffer();
                    String key = it.next();
                    String value = param.get(key);
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n").append("\r\n");
                    sb.append(value).append("\r\n");
                    ds.write(sb.toString().getBytes());
                }
                ds.flush();
            }


            StringBuffer sb = new StringBuffer();
            sb.append("--").append(boundary).append("\r\n");
            String filename = file.getName();
            sb.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" + filename + "\"\r\n");
            sb.append("Content-Type:" + getMimeType(file) + "\r\n");
            // The blank line ends the file part's headers, and the raw file bytes follow
            // immediately.
            sb.append("\r\n");
            ds.write(sb.toString().getBytes());

            InputStream is = new FileInputStream(file);
            Message sizeMessage = handler.obtainMessage(1);
            long maxProgress = file.length();
            Bundle maxData = new Bundle();
            maxData.putLong("totalSize", maxProgress);
            sizeMessage.setData(maxData);
            // The size and progress messages go to the same handler as the result. Only their
            // Bundle keys, totalSize and currentSize, tell them apart from the result message,
            // apart from their what codes.
            handler.sendMessage(sizeMessage);
            byte[] bytes = new byte[1024 * 10];
            int len = 0;
            long current = 0;
            Bundle progressData = new Bundle();
            // The file is sent in 10 KB reads. Example: a 25,000-byte file goes out as 10240,
            // 10240 and 4520 bytes, reporting currentSize 10240, 20480 and then 25000.
            while ((len = is.read(bytes)) != -1) {
                current += len;
                ds.write(bytes, 0, len);
                Message progressMessage = handler.obtainMessage(2);
                progressData.putLong("currentSize", current);
                progressMessage.setData(progressData);
                handler.sendMessage(progressMessage);
            }
            is.close();
            // CRLF ends the file data, and the closing delimiter is the boundary followed by two
            // dashes.
            ds.write("\r\n".getBytes());
            ds.write(("--" + boundary + "--\r\n").getBytes());

            ds.flush();


            // HTTP 200 posts a result with status 1 and the body lines joined without newlines.
            // Other codes and the failures below post status 0 with no body.
            if (con.getResponseCode() == 200) {

                InputStream responseStream = con.getInputStream();
                StringBuffer responseBody = new StringBuffer();
                String line;
                BufferedReader bf = new BufferedReader(new InputStreamReader(responseStream));
                while ((line = bf.readLine()) != null) {
                    responseBody.append(line);
                }
                bf.close();
                postResult(1, responseBody.toString());
            } else {
                postResult(0, null);
            }
        } catch (MalformedURLException e) {
            // Each caught failure still posts status 0, so the callback learns the upload ended.
            // Only the IOException path also shows a toast.
            e.printStackTrace();
            postResult(0, null);
        } catch (IOException e) {
            // This runs on the pool thread, which has no Looper: the toast is shown from the main thread.
            handler.post(() -> Toast.makeText(AppConfig.getInstance().getContext(), "上传图片失败...", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
            postResult(0, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            postResult(0, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            postResult(0, null);
        }

    }

    /**
     * 信任所有服务器证书
     */
    public static class TrustAllCertsManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * 这个方法将所有的域名访问都变成了可信任的。不安全
     */
    public static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * A null path or a missing file returns without posting any result, so the callback hears
     * nothing in those cases.
     */
    public void uploadFileAsync(final String filePath, final String fileKey, final String requestURL, final Map<String, String> param) {


        if (filePath == null) {
            return;
        }

        ZnkfLog.d("FileUpLoadUtil", "filePath = " + filePath + "\n" + "fileKey = " + fileKey + "\n" + "requestURL = " + requestURL);
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                return;
            }

            // uploadFile blocks on the network, so it runs on a pool thread; its result message
            // still arrives on the handler's thread.
            ThreadPools.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    FileUploader.this.uploadFile(file, fileKey, requestURL, param);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void compressAndUploadAsync(final String filePath, final String fileKey, final String requestURL, final Map<String, String> param, final Context context) {


        if (filePath == null) {
            return;
        }

        ZnkfLog.d("FileUpLoadUtil", "filePath = " + filePath + "\n" + "fileKey = " + fileKey + "\n" + "requestURL = " + requestURL);
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                return;
            }

            ThreadPools.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Paths ending in ".mp4" and files that don't decode as images are sent
                    // unchanged. Images are compressed to a file of this call's own, so
                    // concurrent calls don't write the same file; it is deleted once sent.
                    String outPath = context.getExternalCacheDir() + "/znkfimage/compress_" + UUID.randomUUID() + ".jpg";
                    ZnkfLog.d("FileUpLoadUtil", "before compress length  = " + file.length());
                    // outWidth is set to -1 when the bounds decode fails, so a value of zero or
                    // less marks a file that is not a decodable image.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, bounds);
                    if (filePath.endsWith(".mp4") || bounds.outWidth <= 0) {
                        FileUploader.this.uploadFile(new File(filePath), fileKey, requestURL, param);
                    } else {
                        File compressedFile = compressImage(filePath, outPath);
                        ZnkfLog.d("FileUpLoadUtil", " after compress length = " + compressedFile.length());
                        FileUploader.this.uploadFile(compressedFile, fileKey, requestURL, param);
                        // Deleting here is only possible because uploadFile runs synchronously on
                        // this same thread and has finished sending the file.
                        compressedFile.delete();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called on the handler's thread with status 1 and the response body, or status 0 and null.
     */
    public interface ResultCallback {
        void onResult(int status, String result);
    }
}
