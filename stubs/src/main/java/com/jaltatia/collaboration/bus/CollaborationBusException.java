// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus;

/**
 * Stand-in for the collaboration bus: a message could not be delivered.
 */
public class CollaborationBusException extends Exception {
    private static final long serialVersionUID = 1L;

    public CollaborationBusException(String message) {
        super(message);
    }
}
