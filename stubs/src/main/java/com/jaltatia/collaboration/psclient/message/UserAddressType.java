// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the kinds of user address in events.
 */
public enum UserAddressType {
    LOGIN_NAME
}
