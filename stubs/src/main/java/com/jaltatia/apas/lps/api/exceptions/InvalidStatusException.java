// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.exceptions;

/**
 * Stand-in for the presence server's error: the provider is not in a status that allows the call.
 */
public class InvalidStatusException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidStatusException(String message) {
        super(message);
    }

    public InvalidStatusException(Throwable cause) {
        super(cause);
    }
}
