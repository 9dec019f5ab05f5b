/*
 * Runs the download popup against a local backend server under Robolectric. setUp starts the
 * server, points the znkf.znkf_server property at it, re-runs config init, builds an activity
 * whose content is a FrameLayout for the popups, sets AppConfig.instance from the activity
 * context, and clears the FileProvider cache. Test files reach the backend through FileUploader,
 * and the parsed reply becomes the URL handed to the popup. The popup fills its name, size and
 * button text asynchronously, so every check waits with Await.until before asserting. tearDown
 * undoes each process-wide piece so that no test sees another test's server or config.
 */
package app.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfConfig;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import config.AppConfig;
import config.ConfigManager;
import download.DownloadManager;
import net.ZnkfJsonParser;
import ui.FileUploader;
import upload.Await;

@RunWith(RobolectricTestRunner.class)
public class DownloadPopupTest {

    private BackendServer server;
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // The property is set before init, and tearDown clears it and runs init again, so each
        // test's config resolves only its own server.
        System.setProperty("znkf.znkf_server", server.baseUrl());
        ConfigManager.getInstance().init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.instance = new ZnkfConfig().setAppContext(activity.getApplicationContext()).build();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // FileProvider keeps the folders it resolved, while Robolectric gives each test new ones.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        // DownloadManager, the system property, AppConfig.instance and ConfigManager all live for
        // the whole process. Each is reset before the server stops; otherwise the next test would
        // start with this test's state.
        DownloadManager.release();
        System.clearProperty("znkf.znkf_server");
        AppConfig.instance = null;
        ConfigManager.getInstance().init();
        server.stop();
    }

    /** Puts a file on the backend as the chat's upload does and gives its download URL. */
    private String uploaded(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The one-slot array lets the callback lambda hand the reply body out. Await polls until
        // that slot is no longer null.
        String[] answer = new String[1];
        FileUploader.getInstance().setCallback((status, body) -> answer[0] = body);
        FileUploader.getInstance().uploadFile(file, "file", server.baseUrl() + "/upload", null);
        Await.until(() -> answer[0] != null);
        // The reply body is turned into the download URL that the popup receives.
        return ZnkfJsonParser.parseDataOrMsg(answer[0]);
    }

    private View content(DownloadPopup popup, int id) {
        // Views are looked up in the popup's own content view, not in the activity's layout.
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void aFileIsShownDownloadedIntoTheDocumentsAndOpened() throws Exception {
        String url = uploaded("minutes.txt", "meeting at ten");
        DownloadPopup popup = new DownloadPopup(screen, url);
        popup.toggle();
        Button open = (Button) content(popup, R.id.btn_open);
        Await.until(() -> "minutes.txt".equals(((TextView) content(popup, R.id.tv_file_name)).getText().toString()));
        // The text "meeting at ten" is 14 bytes in UTF-8, which gives 14B.
        assertEquals("文件大小：14B", ((TextView) content(popup, R.id.tv_file_size)).getText().toString());
        assertEquals(activity.getString(R.string.znkf_download_file), open.getText().toString());

        open.performClick();
        // The button text changes to open only once the download has finished, so waiting on the
        // text waits on the download.
        Await.until(() -> activity.getString(R.string.znkf_open_file).equals(open.getText().toString()));
        // Downloads land in the app's external Documents folder, under a file subfolder, keeping
        // the file's name.
        File stored = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "file/minutes.txt");
        assertEquals("meeting at ten", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

        // A second file of the same kind is its own file, still to be downloaded.
        DownloadPopup second = new DownloadPopup(screen, uploaded("agenda.txt", "items"));
        second.toggle();
        Await.until(() -> "agenda.txt".equals(((TextView) content(second, R.id.tv_file_name)).getText().toString()));
        // The second file shares the .txt suffix but still offers download, so the download state
        // follows the file, not its kind.
        assertEquals(activity.getString(R.string.znkf_download_file), ((Button) content(second, R.id.btn_open)).getText().toString());

        addViewer("text/plain");
        // The first popup's button now opens the file. Because a viewer for text/plain is
        // registered, the click starts a VIEW intent.
        open.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The data URI's authority is the package name plus .znkf.fileprovider, so the file is
        // shared through FileProvider.
        assertEquals(activity.getPackageName() + ".znkf.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void withoutFileInfoTheSuffixComesFromTheUrlPath() throws Exception {
        File stored = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "file/report.pdf");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
        // The file is placed first and then the server is stopped, so no file info can be fetched
        // and the popup must work from the URL alone.
        server.stop();
        DownloadPopup popup = new DownloadPopup(screen, server.baseUrl() + "/docs/report.pdf?v=2");
        // The query ?v=2 is dropped and the last path segment gives report.pdf. This popup is
        // never toggled, yet its views still fill in.
        Await.until(() -> "report.pdf".equals(((TextView) content(popup, R.id.tv_file_name)).getText().toString()));
        Button open = (Button) content(popup, R.id.btn_open);
        // Because the file already exists in Documents, the button offers open without any
        // download.
        assertEquals(activity.getString(R.string.znkf_open_file), open.getText().toString());

        addViewer("application/pdf");
        open.performClick();
        // The MIME type comes from the pdf suffix.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        // This URL names a file that was never uploaded, so the info request fails.
        DownloadPopup popup = new DownloadPopup(screen, server.baseUrl() + "/file/download?url=4/gone.pdf");
        popup.toggle();
        TextView size = (TextView) content(popup, R.id.tv_file_size);
        Await.until(() -> size.getText().length() > 0);
        // When the fetch fails, the size line shows the fetch error text instead of a size.
        assertEquals(activity.getString(R.string.znkf_fetch_file_error), size.getText().toString());

        Button open = (Button) content(popup, R.id.btn_open);
        open.performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.znkf_download_error), ShadowToast.getTextOfLatestToast());
        // After the failed download, a toast reports the error, and the button stays clickable
        // with its download text, so the user can try again.
        assertTrue(open.isClickable());
        assertEquals(activity.getString(R.string.znkf_download_file), open.getText().toString());
    }

    /**
     * Registers a fake activity that accepts VIEW with the default category and the given type, so
     * the popup has an app to hand the file to.
     */
    private void addViewer(String type) throws Exception {
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataType(type);
        ComponentName reader = new ComponentName("reader.app", "reader.app.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, viewer);
    }
}
