// Stand-in for Applozic's mobicommons.people.channel.ChannelMetadata (not served): the group's event message templates.
package com.applozic.mobicommons.people.channel;

import java.util.HashMap;
import java.util.Map;

public class ChannelMetadata {
    private final Map<String, String> metadata = new HashMap<>();

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setCreateGroupMessage(String message) {
        metadata.put("CREATE_GROUP_MESSAGE", message);
    }

    public void setAddMemberMessage(String message) {
        metadata.put("ADD_MEMBER_MESSAGE", message);
    }

    public void setRemoveMemberMessage(String message) {
        metadata.put("REMOVE_MEMBER_MESSAGE", message);
    }

    public void setGroupNameChangeMessage(String message) {
        metadata.put("GROUP_NAME_CHANGE_MESSAGE", message);
    }

    public void setJoinMemberMessage(String message) {
        metadata.put("JOIN_MEMBER_MESSAGE", message);
    }

    public void setGroupLeftMessage(String message) {
        metadata.put("GROUP_LEFT_MESSAGE", message);
    }

    public void setGroupIconChangeMessage(String message) {
        metadata.put("GROUP_ICON_CHANGE_MESSAGE", message);
    }

    public void setDeletedGroupMessage(String message) {
        metadata.put("DELETED_GROUP_MESSAGE", message);
    }
}
