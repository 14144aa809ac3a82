// Stand-in for Intercom's identity.Registration (intercom-sdk is not served).
package io.intercom.android.sdk.identity;

import io.intercom.android.sdk.UserAttributes;

public class Registration {
    private String userId;
    private String email;
    private UserAttributes attributes;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public Registration withUserAttributes(UserAttributes attributes) {
        this.attributes = attributes;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public UserAttributes getAttributes() {
        return attributes;
    }
}
