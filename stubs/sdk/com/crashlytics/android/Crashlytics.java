// Stand-in for com.crashlytics.sdk.android:crashlytics (not served): a crash-report service, no-op here.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {
    }

    public static void log(String message) {
    }

    /**
     * Crashlytics also writes this one to logcat; this stub writes nothing.
     */
    public static void log(int priority, String tag, String message) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
