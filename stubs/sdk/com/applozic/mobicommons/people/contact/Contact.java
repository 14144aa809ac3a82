// Stand-in for Applozic's mobicommons.people.contact.Contact (not served).
package com.applozic.mobicommons.people.contact;

public class Contact {
    private String userId;
    private String fullName;
    private String imageURL;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /** The full name, or the user id when there is none. */
    public String getDisplayName() {
        return fullName == null || fullName.isEmpty() ? userId : fullName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
