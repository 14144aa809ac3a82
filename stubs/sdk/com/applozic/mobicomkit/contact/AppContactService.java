// Stand-in for Applozic's contact.AppContactService (mobicomkit is not served): the contacts are kept in memory, by user id.
package com.applozic.mobicomkit.contact;

import android.content.Context;
import com.applozic.mobicommons.people.contact.Contact;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppContactService {
    /**
     * Static, so every instance shares one store; Applozic's keeps contacts in its SQLite database
     * instead.
     */
    static final Map<String, Contact> CONTACTS = new LinkedHashMap<>();

    public AppContactService(Context context) {
    }

    public List<Contact> getAll() {
        synchronized (CONTACTS) {
            return new ArrayList<>(CONTACTS.values());
        }
    }

    public void deleteContactById(String contactId) {
        synchronized (CONTACTS) {
            CONTACTS.remove(contactId);
        }
    }

    public void addAll(List<Contact> contactList) {
        synchronized (CONTACTS) {
            for (Contact contact : contactList) CONTACTS.put(contact.getUserId(), contact);
        }
    }
}
