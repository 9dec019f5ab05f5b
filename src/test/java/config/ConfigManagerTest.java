/*
 * Checks that ConfigManager builds full URLs by joining each path key to its server base. It also
 * checks that the znkf.* system properties, read again on init, replace those bases.
 */
package config;

import static org.junit.Assert.assertEquals;

import com.evtanix.znkflib.ZnkfConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Clears the overriding properties so that later tests in the same JVM see the default
     * servers.
     */
    @After
    public void tearDown() {
        System.clearProperty("znkf.znkf_server");
        System.clearProperty("znkf.znkf_api_server");
        System.clearProperty("znkf.znkf_upload_pic_url");
    }

    @Test
    public void settingsPointPathsAtTheirServerAndOverrideResources() {
        // The config is built with the application context before init runs.
        AppConfig.instance = new ZnkfConfig().setAppContext(RuntimeEnvironment.getApplication()).build();
        ConfigManager manager = ConfigManager.getInstance();
        manager.init();
        assertEquals("http://127.0.0.1:8091/answer", manager.getUrl("center_answer_url"));

        // Each property replaces one base: the answer server, the API server, and the upload URL,
        // which comes back whole rather than joined to a path.
        System.setProperty("znkf.znkf_server", "http://127.0.0.1:7001");
        System.setProperty("znkf.znkf_api_server", "http://127.0.0.1:7002");
        System.setProperty("znkf.znkf_upload_pic_url", "http://127.0.0.1:7003/up");
        manager.init();
        assertEquals("http://127.0.0.1:7001/answer", manager.getUrl("center_answer_url"));
        assertEquals("http://127.0.0.1:7002/hot_question", manager.getApiUrl("hot_question_url"));
        assertEquals("http://127.0.0.1:7003/up", manager.getValue("znkf_upload_pic_url"));
        // An unknown key yields an empty string, not null.
        assertEquals("", manager.getValue("no_such_key"));
    }
}
