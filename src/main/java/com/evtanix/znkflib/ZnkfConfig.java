/*
 * Holds the SDK's settings as a chainable builder, where each setter returns this. The int,
 * boolean and string settings travel across processes as a Parcelable. writeToParcel and the
 * Parcel constructor use one fixed order: four ints, a byte, two strings, then the color int. The
 * Context and the listener fields are not parcelled, so a copy rebuilt from a Parcel has them
 * null. build hands the finished config to AppConfig.
 */
package com.evtanix.znkflib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import annotation.NonNullResult;

import config.AppConfig;
import config.ICloseListener;

/**
 * 智能客服配置类
 */
public class ZnkfConfig implements Parcelable {

    /**
     * Shake switch values: 0 means open and 1 means closed. shakeStatus starts at OPEN_SHAKE.
     */
    public static final int CLOSE_SHAKE = 1;
    public static final int OPEN_SHAKE = 0;
    //默认开关（不传递开关参数的情况）0,打开，1关闭
    public static final int OPEN_SHAKE_DEFAULT = 0;
    public static final int CLOSE_SHAKE_DEFAULT = 1;
    //开关 0,打开，1关闭
    private int shakeStatus = OPEN_SHAKE;

    private int defaultShakeStatus = OPEN_SHAKE;

    /**
     * 取标题栏的缓存时间，单位：ms；默认60分钟，1小时
     */
    private int titleCacheDuration = DEFAULT_CACHE_DURATION;

    /**
     * 取快捷语的缓存时间，单位：ms；默认60分钟，1小时
     */
    private int shortCacheDuration = DEFAULT_CACHE_DURATION;

    /**
     * 是否调试模式
     */
    private boolean debugConfig;

    /**
     * These start empty, but after a Parcel round trip they can be null if a setter stored null,
     * because writeString and readString preserve null.
     */
    private String appName = "";

    private String ansChannel = "";

    /**
     * Reads must follow writeToParcel's order exactly. Moving one read shifts every value after
     * it, so color is read last here and written last.
     */
    public ZnkfConfig(Parcel in) {
        shakeStatus = in.readInt();
        defaultShakeStatus = in.readInt();
        titleCacheDuration = in.readInt();
        shortCacheDuration = in.readInt();
        // The boolean travels as a byte, and any non-zero value reads back as true.
        debugConfig = in.readByte() != 0;
        appName = in.readString();
        ansChannel = in.readString();
        color = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays when the config is unparcelled.
     */
    public static final Creator<ZnkfConfig> CREATOR = new Creator<ZnkfConfig>() {
        @Override
        public ZnkfConfig createFromParcel(Parcel in) {
            return new ZnkfConfig(in);
        }

        @Override
        public ZnkfConfig[] newArray(int size) {
            return new ZnkfConfig[size];
        }
    };

    /**
     * true:调试模式
     * false:正常模式
     */
    public ZnkfConfig setDebugConfig(boolean debugConfig) {
        this.debugConfig = debugConfig;
        return this;
    }

    public ZnkfConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public ZnkfConfig setAnsChannel(String ansChannel) {
        this.ansChannel = ansChannel;
        return this;
    }

    public boolean isDebugConfig() {
        return debugConfig;
    }

    /**
     * 取标题栏的缓存时间，单位：分钟；默认60分钟，1小时
     */
    public ZnkfConfig setTitleCacheDuration(int minute) {
        // Converts minutes to milliseconds, e.g. 30 becomes 30 * 60000 = 1,800,000. A value above
        // 35,791 overflows int, and 0 gives a zero duration.
        titleCacheDuration = minute * MINUTE_UNIT;
        return this;
    }

    public ZnkfConfig setShortCacheDuration(int minute) {
        // Same minute-to-millisecond conversion and overflow limit as setTitleCacheDuration.
        shortCacheDuration = minute * MINUTE_UNIT;
        return this;
    }

    /**
     * Stores any int as given, with no check against OPEN_SHAKE or CLOSE_SHAKE.
     */
    public ZnkfConfig setIsShakeOpen(int shakeStatus) {
        this.shakeStatus = shakeStatus;
        return this;
    }

    /**
     * 默认开关（不传递开关参数的情况）0,打开，1关闭
     */
    public ZnkfConfig setDefaultShakeStatus(int shakeStatus) {
        this.defaultShakeStatus = shakeStatus;
        return this;
    }

    public String getAnsChannel() {
        return ansChannel;
    }

    public String getAppName() {
        return appName;
    }

    public int getShakeStatus() {
        return shakeStatus;
    }

    public int getDefaultShakeStatus() {
        return defaultShakeStatus;
    }

    public int getTitleCacheDuration() {
        return titleCacheDuration;
    }

    public int getShortCacheDuration() {
        return shortCacheDuration;
    }

    /**
     * This field and the listeners below live only in the local object and are lost when the
     * config is parcelled.
     */
    private Context mAppContext;

    private ICloseListener mICloseListener;

    /**
     * app侧 摇一摇状态的回调接口
     */
    private IRockStatusListener mRockStatusListener;

    /**
     * app测 摇一摇的回调接口
     */
    private IRockListener mRockListener;

    /**
     * 智能客服 流程回调接口
     */
    private IZnkfCallBackListener mZnkfCallListener;

    private IClientCallBack mClientCallBack;

    public Context getmAppContext() {
        return mAppContext;
    }

    public ZnkfConfig setAppContext(Context mAppContext) {
        this.mAppContext = mAppContext;
        return this;
    }

    public ZnkfConfig setCloseListener(ICloseListener mICloseListener) {
        this.mICloseListener = mICloseListener;
        return this;
    }

    public ICloseListener getCloseCallBack() {
        return mICloseListener;
    }

    /**
     * 转换成全局对象
     */
    public AppConfig build(){
        // Creates a new AppConfig from this config on each call, so settings changed afterwards
        // need another build.
        return new AppConfig(this);
    }


    public ZnkfConfig setRockStatusListener(IRockStatusListener mRockStatusListener) {
        this.mRockStatusListener = mRockStatusListener;
        return this;
    }

    public ZnkfConfig setRockListener(IRockListener mRockListener) {
        this.mRockListener = mRockListener;
        return this;
    }

    public ZnkfConfig setZnkfCallBackListener(IZnkfCallBackListener mZnkfCallListener) {
        this.mZnkfCallListener = mZnkfCallListener;
        return this;
    }

    public ZnkfConfig setClientCallBackListener(IClientCallBack clientCallBack) {
        this.mClientCallBack = clientCallBack;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor; a field added here must be read
        // at the same position there.
        dest.writeInt(shakeStatus);
        dest.writeInt(defaultShakeStatus);
        dest.writeInt(titleCacheDuration);
        dest.writeInt(shortCacheDuration);
        // Encodes the boolean as 1 or 0, which the constructor decodes with != 0.
        dest.writeByte((byte) (debugConfig ? 1 : 0));
        dest.writeString(appName);
        dest.writeString(ansChannel);
        dest.writeInt(color);
    }

    @Override
    @NonNullResult
    public String toString() {
        // Lists the parcelled settings one per line; color and the listeners are not included.
        return "shakeStatus: " + shakeStatus + "\n" +
                "defaultShakeStatus: " + defaultShakeStatus + "\n" +
                "titleCacheDuration: " + titleCacheDuration + "\n" +
                "shortCacheDuration: \n" +
                "debugConfig: " + debugConfig + "\n" +
                "appName: " + appName + "\n" +
                "ansChannel: " + ansChannel;
    }

    /**
     * Defaults to 0 when setTitleBarColor is never called.
     */
    private int color;

    public ZnkfConfig setTitleBarColor(int color){
        this.color = color;
        return this;
    }

    public int getTitleBarColor(){
        return color;
    }

    public IRockListener getmRockListener() {
        return mRockListener;
    }

    public IRockStatusListener getmRockStatusListener() {
        return mRockStatusListener;
    }
    public IClientCallBack getmClientCallBack() {
        return mClientCallBack;
    }
    public IZnkfCallBackListener getmZnkfCallListener() {
        return mZnkfCallListener;
    }

    /**
     * Keeps the field defaults: shake open, both cache durations at 3,600,000 ms, debug off, empty
     * names and color 0.
     */
    public ZnkfConfig() {
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which equals 60 * MINUTE_UNIT, i.e. one hour.
     */
    public static final int DEFAULT_CACHE_DURATION = 60 * 60 * 1000;

    public final static int MINUTE_UNIT = 60000;
}
