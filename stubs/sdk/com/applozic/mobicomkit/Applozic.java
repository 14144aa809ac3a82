// Stand-in for Applozic's Applozic (mobicomkit is not served): keeps the device's push registration id in memory.
package com.applozic.mobicomkit;

import android.content.Context;

public class Applozic {
    private static Applozic instance;
    private String deviceRegistrationId;

    public static synchronized Applozic getInstance(Context context) {
        if (instance == null) instance = new Applozic();
        return instance;
    }

    public Applozic setDeviceRegistrationId(String registrationId) {
        deviceRegistrationId = registrationId;
        return this;
    }

    public String getDeviceRegistrationId() {
        return deviceRegistrationId;
    }
}
