package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN endpoints of the chat backend (see BackendServer) for what the chat page shows: title,
 * shortcuts and title background from the data file; suggestions that search the question bank
 * for the typed text; a sensitive-word filter that masks the data file's listed words; and each
 * user's asked questions ("askedQuestions", to which /answer adds), listed and deleted on request.
 */
public class PageDataEndpoints {

    public static void install(final BackendServer server) {
        final JSONObject data = server.data();
        server.register("/title", params -> ok("code", data.getJSONObject("title")));
        server.register("/shortcuts", params -> shortcuts(data.getJSONArray("shortcuts")));
        server.register("/title/background", params -> background(server, data.getJSONObject("titleBackground")));
        server.register("/lenovo", params -> lenovo(data.getJSONArray("questionBank"), params.get("queryName")));
        server.register("/sensitive_filter", params -> filter(data.getJSONArray("sensitiveWords"), params.get("word")));
        server.register("/question/list", params -> questionList(data, params.get("userId")));
        server.register("/question/delete", params -> deleteQuestions(data, params.get("ids")));
    }

    private static String ok(String codeKey, Object value) {
        JSONObject result = new JSONObject(true);
        result.put(codeKey, 0);
        result.put("data", value);
        return result.toJSONString();
    }

    /** The shortcuts by order_id, inside the answer/txt/content envelope the SDK reads. */
    static String shortcuts(JSONArray shortcuts) {
        List<Object> sorted = new ArrayList<>(shortcuts);
        sorted.sort((a, b) -> ((JSONObject) a).getIntValue("order_id") - ((JSONObject) b).getIntValue("order_id"));
        JSONObject txt = new JSONObject();
        txt.put("content", new JSONArray(sorted));
        JSONObject answer = new JSONObject();
        answer.put("txt", new JSONArray(List.of(txt)));
        JSONObject result = new JSONObject(true);
        result.put("status_code", 0);
        result.put("answer", new JSONArray(List.of(answer)));
        return result.toJSONString();
    }

    /** Image paths of the data file are served as URLs on this server. */
    static String background(BackendServer server, JSONObject background) {
        JSONObject images = new JSONObject(true);
        for (String key : background.keySet()) {
            String path = background.getString(key);
            images.put(key, path.startsWith("/") ? server.baseUrl() + path : path);
        }
        return ok("code", images);
    }

    /**
     * Bank questions that contain the typed text (ignoring case, spaces and punctuation), the
     * closest first: the score is the share of the question that the text covers.
     */
    static String lenovo(JSONArray bank, String query) {
        String typed = normalize(query);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < bank.size() && !typed.isEmpty(); i++) {
            JSONObject entry = bank.getJSONObject(i);
            String question = entry.getString("question");
            if (normalize(question).contains(typed)) {
                JSONObject item = new JSONObject(true);
                item.put("lenovoText", question);
                item.put("standardNo", entry.getString("id"));
                item.put("standardText", question);
                item.put("drooping", "");
                item.put("directModel", "");
                item.put("score", (double) typed.length() / normalize(question).length());
                items.add(item);
            }
        }
        items.sort((a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        return ok("errorCode", new JSONArray(new ArrayList<>(items)));
    }

    /** code -1 with every listed word masked by asterisks, else code 0 with the text as it is. */
    static String filter(JSONArray words, String text) {
        String content = text == null ? "" : text;
        String masked = content;
        for (int i = 0; i < words.size(); i++) {
            String word = words.getString(i);
            String lower = masked.toLowerCase(Locale.ROOT);
            StringBuilder out = new StringBuilder(masked);
            int at = lower.indexOf(word.toLowerCase(Locale.ROOT));
            while (!word.isEmpty() && at >= 0) {
                out.replace(at, at + word.length(), "*".repeat(word.length()));
                at = lower.indexOf(word.toLowerCase(Locale.ROOT), at + word.length());
            }
            masked = out.toString();
        }
        boolean filtered = !masked.equals(content);
        JSONObject result = new JSONObject(true);
        result.put("code", filtered ? -1 : 0);
        result.put("data", masked);
        result.put("msg", filtered ? "sensitive words masked" : "ok");
        return result.toJSONString();
    }

    /** Keeps a question that a user asked, for that user's list. */
    static void recordAsked(JSONObject data, String question, String userId, String source) {
        if (question == null || question.trim().isEmpty()) {
            return;
        }
        synchronized (data) {
            JSONArray asked = data.getJSONArray("askedQuestions");
            JSONObject item = new JSONObject(true);
            item.put("id", "a" + data.getIntValue("nextAskedId"));
            data.put("nextAskedId", data.getIntValue("nextAskedId") + 1);
            item.put("question", question);
            item.put("source", source == null ? "" : source);
            item.put("userId", userId == null ? "" : userId);
            asked.add(item);
        }
    }

    static String questionList(JSONObject data, String userId) {
        JSONArray mine = new JSONArray();
        synchronized (data) {
            for (Object item : data.getJSONArray("askedQuestions")) {
                if (((JSONObject) item).getString("userId").equals(userId)) {
                    mine.add(item);
                }
            }
        }
        return ok("code", mine);
    }

    /** Deletes the questions whose ids are listed, comma-separated; code 1 when none was there. */
    static String deleteQuestions(JSONObject data, String ids) {
        List<String> wanted = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        int removed;
        synchronized (data) {
            JSONArray asked = data.getJSONArray("askedQuestions");
            int before = asked.size();
            asked.removeIf(item -> wanted.contains(((JSONObject) item).getString("id")));
            removed = before - asked.size();
        }
        JSONObject result = new JSONObject(true);
        result.put("code", removed > 0 ? 0 : 1);
        result.put("msg", removed > 0 ? "deleted " + removed : "no such question");
        return result.toJSONString();
    }

    private static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[\\s\\p{Punct}，。？！、；：“”‘’（）]", "");
    }
}
