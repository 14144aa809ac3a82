// Stand-in for Applozic's ApplozicClient (mobicomkit is not served): keeps the notification switch in memory.
package com.applozic.mobicomkit;

import android.content.Context;

public class ApplozicClient {
    private static ApplozicClient instance;
    private boolean notificationDisabled;

    public static synchronized ApplozicClient getInstance(Context context) {
        if (instance == null) instance = new ApplozicClient();
        return instance;
    }

    public ApplozicClient enableNotification() {
        notificationDisabled = false;
        return this;
    }

    public ApplozicClient disableNotification() {
        notificationDisabled = true;
        return this;
    }

    public boolean isNotificationDisabled() {
        return notificationDisabled;
    }
}
