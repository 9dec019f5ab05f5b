/*
 * Carries the parameters that open the customer-service web page and turns them into the page URL.
 * Setters fill the fields; toSpliceUrl then copies them into paramsMap, picks the configured or
 * overriding base URL, and appends only the parameters the base URL's query lacks. It records the
 * result in firstUrl. The object is Parcelable so it can travel in Intent extras and saved
 * instance state, and the Parcel constructor must read fields in the same order writeToParcel
 * writes them.
 */
package com.evtanix.znkflib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import config.ConfigManager;
import ui.DisplayUtils;

import com.evtanix.znkflib.support.log.ZnkfLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import config.AppConfig;

public class EntranceInfo implements Parcelable {
    private static final String TAG = "EntranceInfo";
    public static final String URL = "url",USER = "user";

    public static final String ANDROID = "android";
    public static final String ANS_CHANNEL = "ans_channel";
    public static final String ENTRANCEID = "entranceId";
    public static final String APPVERSION = "appversion";
    public static final String STOCKCODE = "stockCode";
    public static final String STOCKNAME = "stockName";
    public static final String QUESTION = "question";
    public static final String USESDKBOTTOM = "useSDKBottom";
    public static final String DEVICE_TYPE = "device_type";
    public static final String SHORTCUT_VERSION = "shortcuts_version";
    public static final String USER_INFO = "userInfo";
    public static final String ENTRY_TYPE = "entry_type";
    public static final String CHANNEL = "channel";
    public static final String SDK_VERSION = "sdk_version";
    public static final String APP_NAME = "app_name";
    public static final int H5_INPUT = 0;
    public static final int SDK_INPUT = 1;

    public EntranceInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving or adding a field on one
     * side only shifts every later value.
     */
    public EntranceInfo(Parcel in) {
        url = in.readString();
        user = in.readString();
        entranceId = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        version = in.readString();
        // The boolean travels as a byte: any non-zero value means true.
        entryByShake = in.readByte() != 0;
        useSdkBottom = in.readInt();
        firstUrl = in.readString();
        question = in.readString();
        userInfo = in.readString();
        entryType = in.readString();
        extraParam = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<EntranceInfo> CREATOR = new Creator<EntranceInfo>() {
        @Override
        public EntranceInfo createFromParcel(Parcel in) {
            return new EntranceInfo(in);
        }

        @Override
        public EntranceInfo[] newArray(int size) {
            return new EntranceInfo[size];
        }
    };

    /**
     * Filled by toSpliceUrl and never cleared. Keys from an earlier call stay, and a repeated call
     * overwrites keys of the same name. It is not parcelled, so a copy read from a Parcel starts
     * empty.
     */
    public Map<String, String> paramsMap = new HashMap<>(16);
    public static final String ENTRANCE_INFO = "entranceInfo";

    private String url = "";
    private String user = "";
    private String entranceId = "";
    private String stockCode = "";
    private String stockName = "";
    private String version = "";
    private boolean entryByShake;
    private String question = "";
    /**
     * Defaults to SDK_INPUT (1), so an unset object sends useSDKBottom=1.
     */
    private int useSdkBottom = SDK_INPUT;
    /**
     * Set only by toSpliceUrl, so it stays "" until a URL has been built. It has no setter; only a
     * Parcel copy carries it over.
     */
    private String firstUrl="";
    private String userInfo = "";
    private String entryType = "";
    private HashMap<String,String> extraParam = new HashMap<>();


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEntranceId() {
        return entranceId;
    }

    public void setEntranceId(String entranceId) {
        this.entranceId = entranceId;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getUseSdkBottom() {
        return useSdkBottom;
    }

    public void setUserInfo(String userInfo){
        this.userInfo = userInfo;
    }

    public String getUserInfo(){
        return userInfo;
    }

    /**
     * Returns the live map, so changes the caller makes show up in the next toSpliceUrl.
     */
    public HashMap<String, String> getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(HashMap<String, String> extraParam) {
        this.extraParam = extraParam;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public boolean isEntryByShake() {
        return entryByShake;
    }

    public void setEntryByShake(boolean entryByShake) {
        this.entryByShake = entryByShake;
    }

    public void setUseSdkBottom(int useSdkBottom) {
        this.useSdkBottom = useSdkBottom;
    }

    /**
     * Builds the query suffix from paramsMap. With no existing query it returns "?k=v&k=v" without
     * the trailing '&', e.g. {a=1,b=2} gives "?a=1&b=2" in HashMap order. An empty map gives "",
     * because "?" is cut off too. With an existing query it returns "&k=v" for each key that is not
     * already a parameter "k=" of that query: query "userInfo=x" still gets "user". Values are
     * appended as stored, so only those already encoded are escaped.
     */
    private String filterParams(String extra_query) {
        StringBuilder stringBuilder = new StringBuilder();
        if (TextUtils.isEmpty(extra_query)) {
            stringBuilder.append("?");
            for (Map.Entry<String, String> stringStringEntry : paramsMap.entrySet()) {
                stringBuilder.append(stringStringEntry.getKey()).append("=").append(stringStringEntry.getValue()).append("&");
            }
            // Drops the last character: the trailing '&' when there are entries, or the lone "?"
            // when the map is empty.
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        } else {
            for (Map.Entry<String, String> stringStringEntry : paramsMap.entrySet()) {
                // Putting '&' in front of the query lets its first parameter match the same way as
                // later ones. For example, "a=1" becomes "&a=1", which contains "&a=".
                if (!("&" + extra_query).contains("&" + stringStringEntry.getKey() + "=")) {
                    stringBuilder.append("&").append(stringStringEntry.getKey()).append("=").append(stringStringEntry.getValue());
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Returns the UTF-8 form-encoded content, so "a b" becomes "a+b". It returns "" for null or
     * empty input, and also when encoding throws.
     */
    private String getEncodeContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                content = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
        return content;
    }

    /**
     * Returns the full page URL. It falls back to the base URL without parameters if java.net.URL
     * rejects the base; paramsMap and firstUrl still change only on the success path.
     */
    public String toSpliceUrl() {
        String znkfUrl = ConfigManager.getInstance().getUrl("znkf_url");

        // A non-empty url field overrides the configured "znkf_url" address.
        if (!TextUtils.isEmpty(url)) {
            znkfUrl = url;
        }

        try {
            // Only stockName and question are URL-encoded here; the other values are stored as
            // given.
            paramsMap.put(ENTRANCEID, entranceId);
            paramsMap.put(USER, user);
            paramsMap.put(STOCKCODE, stockCode);
            paramsMap.put(STOCKNAME, getEncodeContent(stockName));
            paramsMap.put(APPVERSION, version);
            paramsMap.put(USESDKBOTTOM, String.valueOf(useSdkBottom));
            paramsMap.put(ANS_CHANNEL, AppConfig.getInstance().getAnsChannel());
            // The question key is added only when the encoded question is non-empty, so an empty
            // question sends no question parameter at all.
            if (!TextUtils.isEmpty(getEncodeContent(question))) {
                paramsMap.put("question", getEncodeContent(question));
            }
            paramsMap.put("sdk_version", DisplayUtils.getSdkVersion());
            paramsMap.put(APP_NAME, AppConfig.getInstance().getAppName());
            // userInfo and entryType come from the EntranceInfo held by AppConfig, not from this
            // instance's own fields.
            paramsMap.put(USER_INFO, AppConfig.getInstance().getEntranceInfo().getUserInfo());
            paramsMap.put(ENTRY_TYPE,AppConfig.getInstance().getEntranceInfo().getEntryType());

            // extraParam is merged last, so its entries replace any built-in key of the same name.
            if (!extraParam.isEmpty()) {
                paramsMap.putAll(extraParam);
            }

            URL url1 = new URL(znkfUrl);
            // getQuery returns null when the base URL has no '?'. filterParams then builds a
            // "?..." suffix; otherwise it builds "&..." pairs for keys the query lacks. For
            // example, base "p?user=u" gets "&entranceId=...", but no second user.
            String query = url1.getQuery();
            query = filterParams(query);
            znkfUrl += query;

            firstUrl = znkfUrl;

            ZnkfLog.v(TAG, "znkfUrl = " + znkfUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return znkfUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(user);
        dest.writeString(entranceId);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(version);
        dest.writeByte((byte) (entryByShake ? 1 : 0));
        dest.writeInt(useSdkBottom);
        dest.writeString(firstUrl);
        dest.writeString(question);
        dest.writeString(userInfo);
        dest.writeString(entryType);
        // extraParam is written as a generic Map and read back with readHashMap, using this
        // class's loader.
        dest.writeMap(extraParam);
    }
}
