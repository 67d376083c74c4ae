// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.data.api;

/**
 * Stand-in for the platform's types of user address.
 */
public enum AddressType {
    JALTATIA_XMPP
}
