// Stand-in for Applozic's api.notification.MobiComPushReceiver (mobicomkit is not served): recognises Applozic pushes; there is no chat store to update.
package com.applozic.mobicomkit.api.notification;

import android.content.Context;
import java.util.Map;

public class MobiComPushReceiver {
    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data.toString().contains("APPLOZIC_");
    }

    public static void processMessageAsync(Context context, Map<String, String> data) {
    }
}
