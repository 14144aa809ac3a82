// Stand-in for Applozic's api.people.ChannelInfo (mobicomkit is not served): the group handed to ChannelService.createChannel.
package com.applozic.mobicomkit.api.people;

import com.applozic.mobicommons.people.channel.ChannelMetadata;
import java.util.List;

public class ChannelInfo {
    private final String groupName;
    private final List<String> groupMemberList;
    private int type;
    private String imageUrl;
    private ChannelMetadata channelMetadata;
    private String admin;
    private String clientGroupId;

    public ChannelInfo(String groupName, List<String> groupMemberList) {
        this.groupName = groupName;
        this.groupMemberList = groupMemberList;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getGroupMemberList() {
        return groupMemberList;
    }

    /**
     * Type, image URL, metadata and admin are write-only in this stub, unlike Applozic's
     * ChannelInfo, which has getters for them.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setChannelMetadata(ChannelMetadata channelMetadata) {
        this.channelMetadata = channelMetadata;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }
}
