// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing error.
 */
public class EventingException extends Exception {
    private static final long serialVersionUID = 1L;

    public EventingException(String message) {
        super(message);
    }
}
