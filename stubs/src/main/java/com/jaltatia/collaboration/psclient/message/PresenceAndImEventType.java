// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the PresenceIM event types.
 */
public enum PresenceAndImEventType {
    PRESENCE_UPDATED, IM_RECEIVED, CHAT_STARTED_TARGET, IM_USER_TYPING, IM_USER_PAUSED, CHAT_ENDED;

    public static PresenceAndImEventType fromValue(String value) {
        return valueOf(value);
    }
}
