// Stand-in for Applozic's api.account.user.User (mobicomkit is not served): the account handed to the login task.
package com.applozic.mobicomkit.api.account.user;

public class User {
    private String userId;
    private String displayName;
    private String email;
    private Short authenticationTypeId;
    private String registrationId;
    private String password;
    private String imageLink;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Display name, email, password and image link are write-only in this stub; Applozic's User
     * also has getters for them.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public enum AuthenticationType {
        CLIENT((short) 0);

        private final Short value;

        AuthenticationType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }
}
