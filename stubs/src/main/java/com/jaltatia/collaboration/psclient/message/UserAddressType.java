package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the kinds of user address in events.
 */
public enum UserAddressType {
    LOGIN_NAME
}
