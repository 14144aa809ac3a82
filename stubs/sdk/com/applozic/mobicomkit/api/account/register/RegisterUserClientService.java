// Stand-in for Applozic's api.account.register.RegisterUserClientService (mobicomkit is not served): registers in memory, no chat server.
package com.applozic.mobicomkit.api.account.register;

import android.content.Context;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;

public class RegisterUserClientService {
    private final Context context;

    public RegisterUserClientService(Context context) {
        this.context = context;
    }

    /**
     * Never throws and always answers REGISTERED, whereas Applozic's version asks its server,
     * which can refuse or fail.
     */
    public RegistrationResponse createAccount(User user) throws Exception {
        MobiComUserPreference.getInstance(context).setUserId(user.getUserId());
        if (user.getRegistrationId() != null) Applozic.getInstance(context).setDeviceRegistrationId(user.getRegistrationId());
        RegistrationResponse response = new RegistrationResponse();
        response.setMessage("REGISTERED");
        return response;
    }

    public RegistrationResponse updatePushNotificationId(String pushNotificationId) throws Exception {
        Applozic.getInstance(context).setDeviceRegistrationId(pushNotificationId);
        RegistrationResponse response = new RegistrationResponse();
        response.setMessage("UPDATED");
        return response;
    }
}
