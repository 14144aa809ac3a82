// Stand-in for Applozic's mobicommons.people.channel.Channel (not served).
package com.applozic.mobicommons.people.channel;

public class Channel {
    private final Integer key;
    private final String name;
    private String clientGroupId;

    public Channel(Integer key, String name) {
        this.key = key;
        this.name = name;
    }

    public Integer getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getClientGroupId() {
        return clientGroupId;
    }

    public void setClientGroupId(String clientGroupId) {
        this.clientGroupId = clientGroupId;
    }

    public enum GroupType {
        PRIVATE((short) 1);

        private final Short value;

        GroupType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }
}
