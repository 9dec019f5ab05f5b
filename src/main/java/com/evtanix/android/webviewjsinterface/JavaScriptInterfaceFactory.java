/*
 * Holds one static, shared map from command name to handler class name; Hashtable synchronizes
 * each access, so the filling and reading threads never see a half-written entry.
 */
package com.evtanix.android.webviewjsinterface;

import java.util.Hashtable;
import java.util.Map;

/**
 * The registry of page commands: command name to the fully qualified name of its handler class.
 * Views fill it when their class loads; the bridges read it on the JavaScript bridge thread.
 */
public class JavaScriptInterfaceFactory {

    public static final String DEFAULT_INTERFACE_VERSION = "1.0";

    public static final Map<String, String> mJavaScriptInterfaces = new Hashtable<String, String>();
}
