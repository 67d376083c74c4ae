// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient;

/**
 * Stand-in for the PS client library: the actions of a request to the PS connector.
 */
public enum PsClientMessageAction {
    GET, SET, FORWARD_IM, BROADCAST_IM
}
