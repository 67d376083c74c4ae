// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.dataobject.constants;

/**
 * Stand-in for the presence server's types of instant message.
 */
public enum MessageType {
    CHAT, ERROR
}
