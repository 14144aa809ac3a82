// Stand-in for Applozic's api.account.user.UserClientService (mobicomkit is not served): logout forgets the user and the device's push id.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import com.applozic.mobicomkit.Applozic;

public class UserClientService {
    private final Context context;

    public UserClientService(Context context) {
        this.context = context;
    }

    public void logout() {
        MobiComUserPreference.getInstance(context).setUserId(null);
        Applozic.getInstance(context).setDeviceRegistrationId(null);
    }
}
