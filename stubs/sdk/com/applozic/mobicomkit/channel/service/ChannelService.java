// Stand-in for Applozic's channel.service.ChannelService (mobicomkit is not served): created groups are kept in memory, by client group id.
package com.applozic.mobicomkit.channel.service;

import android.content.Context;
import com.applozic.mobicomkit.api.people.ChannelInfo;
import com.applozic.mobicommons.people.channel.Channel;
import java.util.HashMap;
import java.util.Map;

public class ChannelService {
    private static ChannelService instance;
    private final Map<String, Channel> channels = new HashMap<>();

    public static synchronized ChannelService getInstance(Context context) {
        if (instance == null) instance = new ChannelService();
        return instance;
    }

    public synchronized Channel createChannel(ChannelInfo channelInfo) {
        // Keys here count up from 1 by the number of stored groups, whereas Applozic's server
        // assigns each key.
        Channel channel = new Channel(channels.size() + 1, channelInfo.getGroupName());
        channel.setClientGroupId(channelInfo.getClientGroupId());
        channels.put(channelInfo.getClientGroupId(), channel);
        return channel;
    }

    public synchronized Channel getChannelByClientGroupId(String clientGroupId) {
        return channels.get(clientGroupId);
    }
}
