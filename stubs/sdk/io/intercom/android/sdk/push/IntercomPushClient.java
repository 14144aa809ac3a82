// Stand-in for Intercom's push.IntercomPushClient (intercom-sdk-fcm is not served): recognises Intercom pushes and records the push token.
package io.intercom.android.sdk.push;

import android.app.Application;
import java.util.Map;

public class IntercomPushClient {
    private static String token;

    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
        IntercomPushClient.token = token;
    }

    // The last token handed over, for the host to read.
    public static String getToken() {
        return token;
    }
}
