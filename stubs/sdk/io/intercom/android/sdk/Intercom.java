// Stand-in for Intercom's Intercom client (intercom-sdk is not served): no messenger UI; it records what it is handed.
package io.intercom.android.sdk;

import android.app.Application;
import io.intercom.android.sdk.identity.Registration;
import java.util.HashMap;
import java.util.Map;

public class Intercom {
    private static Intercom client;

    private Registration registration;
    private final Map<String, Object> userAttributes = new HashMap<>();
    private String composerMessage;
    private int messengerDisplays;

    /**
     * The API key and app id are ignored here, though Intercom needs them to reach its workspace.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static synchronized Intercom client() {
        if (client == null) client = new Intercom();
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        if (registration.getAttributes() != null) updateUser(registration.getAttributes());
    }

    public void updateUser(UserAttributes attributes) {
        userAttributes.putAll(attributes.toMap());
    }

    public void logout() {
        registration = null;
        userAttributes.clear();
        composerMessage = null;
    }

    public void handlePushMessage() {
    }

    public void displayMessenger() {
        messengerDisplays++;
    }

    public void displayMessageComposer(String message) {
        composerMessage = message == null ? "" : message;
    }

    // What was handed over, for the host to read (the stand-in has no UI).
    public Registration getRegistration() {
        return registration;
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }

    public String getComposerMessage() {
        return composerMessage;
    }

    public int getMessengerDisplays() {
        return messengerDisplays;
    }
}
