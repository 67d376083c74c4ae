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
