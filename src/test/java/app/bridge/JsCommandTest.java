/*
 * Robolectric tests of how JsCommand parses commands and saves tid commands. The first test
 * initialises the SDK on the test application and parses one name holding three ';'-separated
 * segments. It then checks that applyTid stores the non-empty value in the znkf_tid preferences
 * and nothing for the empty one. The second test pins down how arguments are split, and that
 * malformed or empty input gives null.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evtanix.znkflib.ZnkfConfig;

import init.SingleProcessSdkInit;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsCommandTest {

    @Test
    public void commandCallsAreParsedAndATidCommandIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new SingleProcessSdkInit().init(app, new ZnkfConfig(), true);

        List<JsCommand> commands = JsCommand.parseCommands(
                new JSONObject("{\"name\":\"set('tid', 'k1', 'v1');plain;set('tid','k2','')\"}"));
        // The bare "plain" segment has no argument list, so three segments give two commands.
        assertEquals(2, commands.size());
        assertArrayEquals(new String[]{"tid", "k1", "v1"}, commands.get(0).getArgs());
        for (JsCommand command : commands) {
            JsCommand.applyTid(command);
        }
        assertEquals("v1", app.getSharedPreferences("znkf_tid", Context.MODE_PRIVATE).getString("k1", null));
        // k2's empty value leaves no entry at all, not an empty string.
        assertNull(app.getSharedPreferences("znkf_tid", Context.MODE_PRIVATE).getString("k2", null));
    }

    @Test
    public void argumentsSplitOnlyBetweenQuotedValues() {
        // Commas inside quotes don't split an argument.
        assertArrayEquals(new String[]{"a,b"}, JsCommand.parseArgs("f('a,b')"));
        // Spaces around the separating comma are dropped, and '' stays an empty argument.
        assertArrayEquals(new String[]{"x", ""}, JsCommand.parseArgs("f('x' , '')"));
        // Parentheses in the wrong order give null, not an empty array.
        assertNull(JsCommand.parseArgs("f)("));
        assertNull(JsCommand.splitCommands(""));
    }
}
