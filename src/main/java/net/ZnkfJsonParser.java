/*
 * Holds the JSON parsing and cache helpers that ZnkfDataHandle relies on. Each parse method uses
 * org.json to turn a raw response string into a model object or list. Most of them accept data
 * only when a status field (code, errorCode or status_code) is 0. All of them catch JSONException,
 * so malformed JSON yields an empty or partly filled result. The cache helpers store strings and
 * timestamps in the _sp_znkf store through SpUtils. fetchLenovoList is the only method here that
 * makes a network call.
 */
package net;

import android.text.TextUtils;

import ui.SpUtils;
import ui.DisplayUtils;

import com.evtanix.znkflib.support.network.api.FineHttp;
import com.evtanix.znkflib.support.network.api.RequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import model.ShortcutEntry;
import model.RemoteFileInfo;
import model.LenovoItem;
import model.QuestionItem;
import model.TitleConfig;
import model.TitleBackground;
import model.SensitiveFilterResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZnkfJsonParser {

    // 获取联想列表
    public static List<LenovoItem> fetchLenovoList(String url, Map<String, String> params) {
        // The caller's params are added first, then sdk_version.
        RequestInfo request = new RequestInfo.Builder()
                .url(url)
                .putParam(params)
                .putParam("sdk_version", DisplayUtils.getSdkVersion())
                .build();
        // execute() returns the body directly, so the calling thread waits for the request.
        // LenovoQueryTask calls this from a pool thread.
        String response = FineHttp.get().newCall(request).execute();
        return parseLenovoResults(response);
    }

    // 写入缓存，空值不写入
    public static void putCache(String key, String value) {
        // Null or empty values are skipped, so an existing cached value is kept rather than
        // overwritten with nothing.
        if (!TextUtils.isEmpty(value)) {
            SpUtils.putString(AppConfig.getInstance().getContext(),
                    "_sp_znkf", key, value);
        }
    }

    // 检查缓存是否过期，过期时记录当前时间
    public static boolean isCacheExpired(String key, int duration) {
        // duration is compared with a millisecond difference. Example: stored 10000, now 15000,
        // duration 3000 gives 5000 > 3000, so the method returns true and stores 15000; a second
        // call right after returns false.
        long time = SpUtils.getLong(AppConfig.getInstance().getContext(),
                "_sp_znkf", key);
        long current = System.currentTimeMillis();
        if (current - time > duration) {
            SpUtils.putLong(AppConfig.getInstance().getContext(),
            "_sp_znkf", key, current);
            return true;
        } else {
            return false;
        }
    }

    // 解析data或msg字段
    public static String parseDataOrMsg(String json) {
        String data = "";
        try {
            JSONObject object = new JSONObject(json);
            // optInt returns 0 when code is absent, so a missing code counts as success.
            int code = object.optInt("code");
            String content = object.optString("data");
            String msg = object.optString("msg");
            // Example: {"code":0,"data":"hi"} gives hi, and {"code":1,"data":"hi","msg":"err"}
            // gives err. If neither field is non-empty, or the JSON is invalid, the result is the
            // empty string.
            if (code == 0 && !TextUtils.isEmpty(content)) {
                data = content;
            } else if (!TextUtils.isEmpty(msg)) {
                data = msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析敏感词过滤
     */
    public static SensitiveFilterResult parseSensitiveFilter(String json) {
        SensitiveFilterResult result = new SensitiveFilterResult();
        try {
            // There is no status check: the three fields are copied as they are. On invalid JSON
            // the result keeps its initial values.
            JSONObject object = new JSONObject(json);
            result.setCode(object.optInt("code"));
            result.setData(object.optString("data"));
            result.setMsg(object.optString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析联想词json字符串
     */
    public static List<LenovoItem> parseLenovoResults(String json) {
        ArrayList<LenovoItem> data = new ArrayList<>();
        try {
            JSONObject lenovoObj = new JSONObject(json);
            int errorCode = lenovoObj.optInt("errorCode");
            JSONArray array = lenovoObj.optJSONArray("data");
            // Only the first three entries are kept, so a data array of five gives three items. A
            // missing score gives NaN from optDouble.
            if (errorCode == 0 && array != null) {
                for (int i = 0; i < Math.min(array.length(), 3); i++) {
                    LenovoItem item = new LenovoItem();
                    // A non-object entry gives a null itemObj. The resulting exception is caught,
                    // and the items built so far are returned.
                    JSONObject itemObj = array.optJSONObject(i);
                    item.setDrooping(itemObj.optString("drooping"));
                    item.setLenovoText(itemObj.optString("lenovoText"));
                    item.setStandardNo(itemObj.optString("standardNo"));
                    item.setStandardText(itemObj.optString("standardText"));
                    item.setDirectModel(itemObj.optString("directModel"));
                    item.setScore(itemObj.optDouble("score"));
                    data.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析快捷按钮json
     */
    public static List<ShortcutEntry> parseShortcuts(String json) {
        ArrayList<ShortcutEntry> shortcuts = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            int statusCode = object.optInt("status_code");
            JSONArray answerArray = object.optJSONArray("answer");
            if (statusCode == 0 && answerArray != null) {
                // Content is read from answer[0].txt[0].content. If any of these levels is
                // missing, the exception is caught and the list stays empty.
                JSONObject answerObj = answerArray.optJSONObject(0);
                JSONObject txtObj = answerObj.optJSONArray("txt").optJSONObject(0);
                JSONArray arrayContent = txtObj.optJSONArray("content");
                for (int i = 0; i < arrayContent.length(); i++) {
                    ShortcutEntry shortcut = new ShortcutEntry();
                    JSONObject shortcutObj = arrayContent.optJSONObject(i);
                    shortcut.setLinkType(shortcutObj.optString("link_type"));
                    // Only the icon URL goes through normalizeUrl; link is stored as received.
                    shortcut.setIcon(DisplayUtils.normalizeUrl(shortcutObj.optString("icon")));
                    shortcut.setLink(shortcutObj.optString("link"));
                    shortcut.setAction(shortcutObj.optString("action"));
                    shortcut.setTitle(shortcutObj.optString("title"));
                    shortcut.setOrderId(shortcutObj.optInt("order_id"));
                    shortcuts.add(shortcut);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortcuts;
    }

    /**
     * 解析标题栏json
     */
    public static TitleConfig parseTitleConfig(String json) {
        TitleConfig config = new TitleConfig();
        try {
            JSONObject object = new JSONObject(json);
            int status = object.optInt("code");
            JSONObject data = object.optJSONObject("data");
            // A non-zero code or missing data leaves the TitleConfig as newly constructed.
            // inputRecommendQuestions is set only when that array exists.
            if (status == 0 && data != null) {
                config.setTitle(data.optString("title"));
                config.setHeadIcon(DisplayUtils.normalizeUrl(data.optString("headicon")));
                config.setPicTitle(DisplayUtils.normalizeUrl(data.optString("picTitle")));
                config.setGifTitle(DisplayUtils.normalizeUrl(data.optString("gifTitle")));

                JSONArray recommends = data.optJSONArray("inputRecommendQuestions");
                if (recommends != null) {
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < recommends.length(); i++) {
                        // optString turns non-string entries into their string form and missing
                        // ones into empty strings.
                        items.add(recommends.optString(i));
                    }
                    config.setInputRecommendQuestions(items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * 解析问句列表
     */
    public static List<QuestionItem> parseQuestionItems(String json) {
        List<QuestionItem> questionItems = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            JSONArray data = object.optJSONArray("data");
            // Entries are kept in response order with no limit, unlike the three-item cap on
            // suggestions.
            if (code == 0 && data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.optJSONObject(i);
                    QuestionItem item = new QuestionItem();
                    item.setId(obj.optString("id"));
                    item.setQuestion(obj.optString("question"));
                    item.setSource(obj.optString("source"));
                    item.setUserId(obj.optString("userId"));
                    questionItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionItems;
    }

    public static boolean isSuccessCode(String json) {
        boolean success = false;
        try {
            // Only JSONException is caught here. Any object without a non-zero code counts as
            // success, for example {"msg":"ok"}, because optInt defaults to 0.
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            if (code == 0) {
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 解析文件信息
     */
    public static RemoteFileInfo parseFileInfo(String json) {
        RemoteFileInfo fileInfo = new RemoteFileInfo();
        try {
            // There is no status check. A missing data object or a non-numeric fileLength is
            // caught; in the second case the name has already been set. Example: "2048" gives a
            // length of 2048.
            JSONObject data = new JSONObject(json).optJSONObject("data");
            fileInfo.setFileOriginalName(data.optString("fileOriginalName"));
            fileInfo.setFileLength(Long.parseLong(data.optString("fileLength")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * 解析标题和推荐栏背景图片
     */
    public static TitleBackground parseBackgroundImages(String json) {
        TitleBackground backgroundImages = new TitleBackground();
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            JSONObject data = object.optJSONObject("data");
            // Both image URLs are normalized. Otherwise the object is returned as constructed.
            if (code == 0 && data != null) {
                backgroundImages.setTopBgImg(DisplayUtils.normalizeUrl(data.optString("topBgImg")));
                backgroundImages.setBottomBgImg(DisplayUtils.normalizeUrl(data.optString("bottomBgImg")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backgroundImages;
    }

    // 读取缓存
    public static String getCache(String key) {
        // Reads from the same _sp_znkf store that putCache and isCacheExpired write to.
        return SpUtils.getString(AppConfig.getInstance().getContext(), "_sp_znkf", key);
    }
}
