// Stand-in for Applozic's api.account.register.RegistrationResponse (mobicomkit is not served).
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
