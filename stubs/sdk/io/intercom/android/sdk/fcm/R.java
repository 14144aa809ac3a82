// Stand-in for intercom-sdk-fcm's resource class (not served): its two drawables are the app's drawables of the same names.
package io.intercom.android.sdk.fcm;

public final class R {
    public static final class drawable {
        public static final int intercom_back = com.teldaria.bluecrew.R.drawable.intercom_back;
        public static final int intercom_push_icon = com.teldaria.bluecrew.R.drawable.intercom_push_icon;
    }
}
