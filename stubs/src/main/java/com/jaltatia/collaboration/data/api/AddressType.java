package com.jaltatia.collaboration.data.api;

/**
 * Stand-in for the platform's types of user address.
 */
public enum AddressType {
    JALTATIA_XMPP
}
