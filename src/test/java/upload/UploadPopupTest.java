/*
 * Runs UploadPopup end to end in Robolectric. A FileChooserEvent on VoiceAssistantBus opens the
 * popup, and its entries start picker or camera intents. The results fed back either answer the
 * chooser callback with Uris or are uploaded to a local BackendServer, whose link reaches the
 * subscribed Page as a bus event. setUp points ConfigManager at that server through system
 * properties, installs an AppConfig, grants storage and camera permissions and registers a camera
 * app. tearDown undoes these, so the static singletons start clean in the next test. Uploaded
 * content is fetched back from the server to check what was sent.
 */
package upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.support.bus.VSubscribe;
import com.evtanix.znkflib.support.bus.VoiceAssistantBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import config.AppConfig;
import config.ConfigManager;
import event.ContentChangeEvent;
import event.FileChooserEvent;
import ui.DisplayUtils;
import ui.FileUploader;

@RunWith(RobolectricTestRunner.class)
public class UploadPopupTest {

    /**
     * A subscriber playing the chat page. It records each upload link the popup posts, keyed by
     * the method name the bus routes it on.
     */
    public static class Page {
        public final List<String> got = new ArrayList<>();

        @VSubscribe(specifyMethod = "send_file_url")
        public void onFile(ContentChangeEvent event) {
            // Files carry their link in content and their name in extra. The tests split this on
            // spaces, so test file names must have none.
            got.add("file " + event.content + " " + event.extra);
        }

        @VSubscribe(specifyMethod = "send_img_url")
        public void onImage(ContentChangeEvent event) {
            got.add("img " + event.content);
        }
    }

    private final Page page = new Page();
    private BackendServer server;
    private Activity activity;
    private ShadowActivity shadowActivity;
    private UploadPopup popup;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it resolved, while Robolectric gives each test new ones.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = BackendServer.start();
        // Set before ConfigManager.init, so the config reads this server's base URL.
        System.setProperty("znkf.znkf_server", server.baseUrl());
        ConfigManager.getInstance().init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowActivity = shadowOf(activity);
        // The static config the upload code reads. tearDown sets it back to null.
        AppConfig.instance = new ZnkfConfig().setAppContext(activity.getApplicationContext()).setAppName("Demo").build();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A camera app to take the photos.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, because Robolectric's package manager
        // resolves no intents by default.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        VoiceAssistantBus.getDefault().register(page);
        android.widget.FrameLayout screen = new android.widget.FrameLayout(activity);
        activity.setContentView(screen);
        // The popup is anchored on the activity's content view. It must also be registered on the
        // bus to receive FileChooserEvents.
        popup = new UploadPopup(screen);
        VoiceAssistantBus.getDefault().register(popup);
    }

    @After
    public void tearDown() {
        VoiceAssistantBus.getDefault().unregister(page);
        VoiceAssistantBus.getDefault().unregister(popup);
        System.clearProperty("znkf.znkf_server");
        System.clearProperty("znkf.znkf_upload_pic_url");
        AppConfig.instance = null;
        // init runs again after the properties are cleared, so ConfigManager drops this test's
        // server URL before the server stops.
        ConfigManager.getInstance().init();
        server.stop();
    }

    private String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the string's length equals the byte count.
            // aPhotoIsCompressedAndUploaded compares that count with the file size.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private File takePhoto() throws Exception {
        // The capture intent is only peeked, so callers can still take it with
        // getNextStartedActivityForResult and answer it. Its output Uri must come from the app's
        // own FileProvider authority.
        popup.getContentView().findViewById(R.id.tv_photo).performClick();
        Intent capture = shadowActivity.peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".znkf.fileprovider", output.getAuthority());
        // The helper keeps the path of the file behind that Uri, which is where a camera would
        // write.
        return new File(popup.uploadHelper.cameraPath);
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            // A blank bitmap saved as a full-quality JPEG gives a real image file of the given
            // size for the decoder and the compressor.
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Asks the popup for a file of the given kind and answers its picker with a content Uri of the
     * file, which has no media path; Robolectric can't open its file, so its content is handed to
     * the resolver.
     */
    private void pickThroughPopup(String selectFile, String action, File file) throws Exception {
        popup.requestFile(selectFile);
        Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(action, pick.getAction());
        // getUriForFile needs the file inside a folder the provider serves. The tests pick only
        // files under external Documents/file.
        Uri document = DisplayUtils.getUriForFile(activity, file);
        shadowOf(activity.getContentResolver()).registerInputStream(document, new java.io.FileInputStream(file));
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
    }

    @Test
    public void thePageGetsTheChosenPictureOrTheCapturedPhotoOrNothing() throws Exception {
        List<Object> answers = new ArrayList<>();
        // The chooser callback receives a Uri array or null. The idle runs the posted event, so
        // the popup shows.
        VoiceAssistantBus.getDefault().post(new FileChooserEvent(value -> answers.add(value), null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());

        // A picked picture goes straight back to the chooser as a one-Uri array, not uploaded, and
        // the popup closes.
        popup.getContentView().findViewById(R.id.tv_select_img).performClick();
        Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/12");
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, (Uri[]) answers.get(0));
        assertFalse(popup.isShowing());

        VoiceAssistantBus.getDefault().post(new FileChooserEvent(value -> answers.add(value), null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        takePhoto();
        Intent capture = shadowActivity.getNextStartedActivityForResult().intent;
        // The camera returns no data. The answer is the output Uri that the capture intent
        // carried.
        shadowActivity.receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, (Uri[]) answers.get(1));

        VoiceAssistantBus.getDefault().post(new FileChooserEvent(value -> answers.add(value), null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(R.id.tv_select_img).performClick();
        // A cancelled pick still answers the chooser, with null, so a third answer is recorded.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void aPickedFileOrPictureIsUploadedAndItsUrlGoesToThePage() throws Exception {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/file");
        File report = new File(dir, "report.txt");
        Files.write(report.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));

        // The file kind opens ACTION_GET_CONTENT. The page gets "file link name", so sent[1] is
        // the link and sent[2] the name.
        pickThroughPopup("文件", Intent.ACTION_GET_CONTENT, report);
        Await.until(() -> !page.got.isEmpty());

        String[] sent = page.got.get(0).split(" ");
        assertEquals("file", sent[0]);
        assertEquals("report.txt", sent[2]);
        // Fetching the link back proves that the bytes reached the server unchanged.
        assertEquals("quarterly figures", fetch(sent[1]));

        // A picture from a gallery app whose provider has no media path column.
        File beach = new File(dir, "beach.jpg");
        writeJpeg(beach, 300, 200);
        // The picture kind opens ACTION_PICK and is posted on send_img_url with the link only.
        pickThroughPopup("图片", Intent.ACTION_PICK, beach);
        Await.until(() -> page.got.size() == 2);
        sent = page.got.get(1).split(" ");
        assertEquals("img", sent[0]);
        assertTrue(fetch(sent[1]).length() > 0);
    }

    @Test
    public void aPhotoIsCompressedAndUploaded() throws Exception {
        File photo = takePhoto();
        // Written where the camera would have written. The uploaded image must be non-empty and
        // smaller than this 1200x900 file.
        writeJpeg(photo, 1200, 900);
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Await.until(() -> !page.got.isEmpty());

        String[] sent = page.got.get(0).split(" ");
        assertEquals("img", sent[0]);
        String uploaded = fetch(sent[1]);
        assertTrue(uploaded.length() > 0 && uploaded.length() < photo.length());
    }

    @Test
    public void aFailedUploadShowsItsMessage() throws Exception {
        File photo = takePhoto();
        Files.write(photo.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        // With the server stopped the upload fails, so the popup shows its failure toast and posts
        // nothing to the page.
        server.stop();
        popup.uploadHelper.uploadFile(photo.getPath(), "文件");
        // Toasts appear only once the main looper runs, so the wait idles it until one is there.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传图片失败...", ShadowToast.getTextOfLatestToast());
        assertTrue(page.got.isEmpty());
    }

    @Test
    public void aRefusedUploadShowsItsMessageAndSendsNoLink() throws Exception {
        // An endpoint that answers every upload with code 1 and its msg.
        System.setProperty("znkf.znkf_upload_pic_url", "/file/info");
        // Runs after the property is set, so the upload URL setting is read again. tearDown clears
        // it. The toast must show the server's msg text as given.
        ConfigManager.getInstance().init();
        File note = new File(activity.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        popup.uploadHelper.uploadFile(note.getPath(), "文件");
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such file", ShadowToast.getTextOfLatestToast());
        assertTrue(page.got.isEmpty());
    }

    @Test
    public void eachUploadReportsToTheCallback() throws Exception {
        // Decoding must fail for a file that is not an image, so compressAndUploadAsync sends the
        // text file unchanged.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no image decodes to null
        File note = new File(activity.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        List<String> results = new ArrayList<>();
        FileUploader.getInstance().setCallback((status, result) -> results.add(status + " " + result));
        // A file that is no image is sent as it is.
        FileUploader.getInstance().compressAndUploadAsync(note.getPath(), "file", server.baseUrl() + "/upload", null, activity);
        Await.until(() -> !results.isEmpty());
        // Results are "status result". Status 1 carries the server's JSON, whose data field is the
        // link to fetch.
        assertTrue(results.get(0).startsWith("1 "));
        assertEquals("hello", fetch(new org.json.JSONObject(results.get(0).substring(2)).getString("data")));
        // A page the server doesn't have.
        FileUploader.getInstance().uploadFileAsync(note.getPath(), "file", server.baseUrl() + "/nothing", null);
        Await.until(() -> results.size() == 2);
        // A path the server has no handler for gives status 0 with a null result.
        assertEquals("0 null", results.get(1));
    }
}
