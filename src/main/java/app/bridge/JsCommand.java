/*
 * Splits the JSON "name" string on semicolons into command strings and keeps each piece whose a_2
 * value, from a_2.a, is not a_2.None. For each kept piece it pulls quoted arguments from between
 * the first '(' and the last ')'. applyTid then takes one parsed command and saves its second and
 * third arguments through TidStore when the first is "tid".
 */
package app.bridge;

import android.text.TextUtils;

import com.alipay.sdk.m.r.a_2;

import core.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import storage.TidStore;

public class JsCommand {
    public a_2 type;
    public String name;
    public String[] args;


    public JsCommand(String name) {
        this.name = name;
    }

    public JsCommand(String name, a_2 type) {
        this.name = name;
        this.type = type;
    }

    public a_2 getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * A null object or an empty or missing "name" gives an empty list, never null. Example:
     * "f('tid','k','v');g" gives two pieces, each kept or dropped by its a_2 value; a kept "g" has
     * null args.
     */
    public static List<JsCommand> parseCommands(JSONObject data) {
        List<JsCommand> jsCommands = new ArrayList<>();
        if (data == null) return jsCommands;
        String quickName = data.optString("name", "");
        String[] cmd = splitCommands(quickName);
        if (cmd == null) return jsCommands;
        for (int i = 0; i < cmd.length; i++) {
            a_2 type = a_2.a(cmd[i]);
            if (type != a_2.None) {
                JsCommand jsCommand = new JsCommand(cmd[i], type);
                jsCommand.args = parseArgs(cmd[i]);
                jsCommands.add(jsCommand);
            }
        }
        return jsCommands;
    }

    /**
     * 保存tid
     */
    public static void applyTid(JsCommand jsCommand) {
        // Acts only with exactly three arguments, the first "tid", and both the key and the value
        // non-empty; otherwise nothing is stored.
        String[] args = jsCommand.getArgs();
        if (args == null || args.length != 3) return;
        if (TextUtils.equals("tid", args[0])) {
            TidStore tidStore = TidStore.getInstance(ContextHolder.getInstance().getContext());
            if (!TextUtils.isEmpty(args[1]) && !TextUtils.isEmpty(args[2])) {
                tidStore.save(args[1], args[2]);
            }
        }
    }

    /**
     * Returns null rather than an empty array for null or empty input, so callers must check for
     * null, as parseCommands does.
     */
    public static String[] splitCommands(String data) {
        String[] ret = null;
        if (!TextUtils.isEmpty(data)) {
            ret = data.split(";");
        }
        return ret;
    }

    public static String[] parseArgs(String cmd) {
        List<String> args = new ArrayList<>();
        String[] ret;
        int start = cmd.indexOf('(');
        int end = cmd.lastIndexOf(')');
        // Null when either parenthesis is missing or ')' comes before '('. "f()" passes and yields
        // one empty argument.
        if (start == -1 || end == -1 || end <= start) return null;
        String argStr = cmd.substring(start + 1, end);
        String regex = "' *, *'";
        // Trace: "'tid', 'k','v'" splits on quote-comma-quote into "'tid", "k", "v'", and
        // stripping gives tid, k, v. Limit -1 keeps trailing empty pieces.
        String[] argsTmp = argStr.split(regex, -1);
        for (int i = 0; i < argsTmp.length; i++) {
            // Every single and double quote is removed, so an argument value can never contain
            // one.
            args.add(argsTmp[i].trim().replaceAll("'", "").replaceAll("\"", ""));
        }
        ret = args.toArray(new String[0]);
        return ret;
    }
}
