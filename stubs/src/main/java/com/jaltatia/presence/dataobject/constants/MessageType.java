package com.jaltatia.presence.dataobject.constants;

/**
 * Stand-in for the presence server's types of instant message.
 */
public enum MessageType {
    CHAT, ERROR
}
