// Stand-in for the crash-reporting SDK, which no registry here serves: keeps the keys set on it
// and sends nothing.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, String> keys = new HashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
