/*
 * Singleton that reads AppConfig's context on each call instead of storing it, so it returns
 * whatever AppConfig holds at that moment.
 */
package core;

import android.content.Context;

import config.AppConfig;

/**
 * Hands out the application context that AppConfig holds.
 */
public class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppConfig.getInstance().getContext();
    }
}
