// Stand-in for Applozic's api.account.user.MobiComUserPreference (mobicomkit is not served): the signed-in Applozic user, in memory.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;

public class MobiComUserPreference {
    private static MobiComUserPreference instance;
    private String userId;

    public static synchronized MobiComUserPreference getInstance(Context context) {
        if (instance == null) instance = new MobiComUserPreference();
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isRegistered() {
        return userId != null && !userId.isEmpty();
    }
}
