package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * STAND-IN endpoints of the chat backend (see BackendServer): the direct answer, which looks a
 * question up in the data file's question bank, and the hot questions, taken from the same bank.
 */
public class QuestionEndpoints {

    public static void install(final BackendServer server) {
        server.register("/answer", params -> {
            PageDataEndpoints.recordAsked(server.data(), params.get("question"), params.get("user_id"), params.get("source"));
            return answer(server.data().getJSONArray("questionBank"), params.get("question"));
        });
        server.register("/hot_question", params -> hotQuestions(server.data().getJSONArray("questionBank")));
    }

    /**
     * The bank entry whose question equals the asked one, ignoring case, spaces and punctuation;
     * else the first whose question contains it or is contained in it. code 1 when none matches.
     */
    static String answer(JSONArray bank, String question) {
        String asked = normalize(question);
        JSONObject found = null;
        for (int i = 0; i < bank.size() && !asked.isEmpty(); i++) {
            JSONObject entry = bank.getJSONObject(i);
            String known = normalize(entry.getString("question"));
            if (known.equals(asked)) {
                found = entry;
                break;
            }
            if (found == null && (known.contains(asked) || asked.contains(known))) {
                found = entry;
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("code", found == null ? 1 : 0);
        result.put("question", question);
        if (found == null) {
            result.put("msg", "no answer found");
        } else {
            JSONObject data = new JSONObject(true);
            data.put("id", found.getString("id"));
            data.put("standardQuestion", found.getString("question"));
            data.put("answer", found.getString("answer"));
            result.put("data", data);
        }
        return result.toJSONString();
    }

    static String hotQuestions(JSONArray bank) {
        JSONArray hot = new JSONArray();
        for (int i = 0; i < bank.size(); i++) {
            JSONObject entry = bank.getJSONObject(i);
            if (entry.getBooleanValue("hot")) {
                JSONObject item = new JSONObject(true);
                item.put("id", entry.getString("id"));
                item.put("question", entry.getString("question"));
                hot.add(item);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("code", 0);
        result.put("data", hot);
        return result.toJSONString();
    }

    private static String normalize(String text) {
        return text == null ? "" : text.toLowerCase().replaceAll("[\\s\\p{Punct}，。？！、；：“”‘’（）]", "");
    }
}
