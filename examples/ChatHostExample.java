/*
 * Runs the host flow in one fixed order. The backend is started and its URL published before the
 * SDK is initialized. The activity is built from the Intent the SDK tried to start, and the view's
 * fields are read only after the main looper has run the work the SDK and the bridge posted.
 * Output goes to standard out and a PNG under target, and nothing is asserted, so the run passes
 * whatever the screen shows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.znkflib.EntranceInfo;
import com.evtanix.znkflib.R;
import com.evtanix.znkflib.ZnkfActivity;
import com.evtanix.znkflib.ZnkfConfig;
import com.evtanix.znkflib.ZnkfManager;
import com.evtanix.znkflib.component.ZnkfView;
import com.evtanix.znkflib.component.bottomtag.BottomTagList;
import com.evtanix.znkflib.component.title.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import model.ShortcutEntry;

/**
 * Plays the host app: inits the chat SDK, opens the chat screen for a user through
 * ZnkfManager.startActivity, with the backend stand-in on loopback, plays the page's side by
 * sending the bottom tags over the JS bridge, then prints what the screen shows and saves a
 * screenshot. Run: mvn -B -Pexamples test -Dtest=ChatHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatHostExample {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        // The URL is published as a system property before init and startActivity run, so code
        // that reads the property afterwards gets the loopback address.
        System.setProperty("znkf.znkf_server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();

        ZnkfManager.getInstance().init(app, new ZnkfConfig().setAppName("ExampleHost")
                .setZnkfCallBackListener((context, url) -> System.out.println("host asked to open: " + url)));
        EntranceInfo info = new EntranceInfo();
        info.setUser("example-user");
        // Under Robolectric this only records the Intent; the next two lines fetch it and drive
        // the activity through create, start and resume so that its views exist.
        ZnkfManager.getInstance().startActivity(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ZnkfActivity activity = Robolectric.buildActivity(ZnkfActivity.class, intent).setup().get();
        ZnkfView view = activity.findViewById(R.id.znkfview);

        TitleBar titleBar = (TitleBar) view.titleBar;
        // Allows up to 250 rounds of 20 ms, about 5 s. The real sleep lets work off the main
        // thread finish, and idle runs what that work posted, until the title shows text and
        // shortcuts are cached. If the limit passes, the run goes on and prints whatever is there.
        for (int i = 0; i < 250 && !(titleBar.middleContainer.getChildAt(0) instanceof TextView
                && view.sessionManager.getCachedShortcuts().size() > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the page's side of the bridge: it recommends two bottom tags
        WebviewJavaScriptBridge.getInstance().onActionEvent("[{\"handlerName\":\"receiveRecommendTags\",\"callbackId\":\"cb1\",\"data\":"
                + "{\"code\":0,\"data\":[{\"labelModel\":\"1\",\"labelName\":\"如何开户\",\"question\":\"如何开户\"},"
                + "{\"labelModel\":\"1\",\"labelName\":\"交易时间\",\"question\":\"交易时间是什么时候\"}]}}]");
        // Runs what the bridge handler posted, so the tag views exist before they are read below.
        shadowOf(Looper.getMainLooper()).idle();

        View middle = titleBar.middleContainer.getChildAt(0);
        // A TextView as the first child means a text title; anything else is printed as an image.
        System.out.println("title:     " + (middle instanceof TextView ? ((TextView) middle).getText() : "(image)"));
        System.out.println("page URL:  " + shadowOf(view.webViewLayout.getFirstWebView()).getLastLoadedUrl());
        BottomTagList tags = (BottomTagList) view.bottomTagList;
        StringBuilder tagNames = new StringBuilder();
        // Each tag row's tv_content text, joined with commas.
        for (int i = 0; i < tags.tagContainer.getChildCount(); i++) {
            tagNames.append(i > 0 ? ", " : "").append(((TextView) tags.tagContainer.getChildAt(i)
                    .findViewById(R.id.tv_content)).getText());
        }
        System.out.println("tags:      " + tagNames);
        StringBuilder shortcuts = new StringBuilder();
        for (ShortcutEntry entry : view.sessionManager.getCachedShortcuts()) {
            shortcuts.append(shortcuts.length() > 0 ? ", " : "").append(entry.getName());
        }
        System.out.println("shortcuts: " + shortcuts);

        // The decor view is measured and laid out at exactly 480 by 800 so the drawing has a fixed
        // size; in native graphics mode the canvas gets real pixels.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // because FileOutputStream does not create folders.
        File file = new File("target/chat-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        server.stop();
    }
}
