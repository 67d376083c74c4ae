// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient;

/**
 * Stand-in for the PS client library: the types of a request to the PS connector.
 */
public enum PsClientMessageType {
    PRESENCE, IM
}
