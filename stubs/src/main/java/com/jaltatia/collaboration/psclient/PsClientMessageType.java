package com.jaltatia.collaboration.psclient;

/**
 * Stand-in for the PS client library: the types of a request to the PS connector.
 */
public enum PsClientMessageType {
    PRESENCE, IM
}
