// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus;

/**
 * Stand-in for the collaboration bus: what a service registers to receive the messages sent to it.
 */
public interface MessageReceiver {
    void messageReceived(CollaborationBusMessage message);
}
