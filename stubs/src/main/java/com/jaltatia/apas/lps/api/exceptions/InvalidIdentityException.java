// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.exceptions;

/**
 * Stand-in for the presence server's error: an identity that the presence server does not know.
 */
public class InvalidIdentityException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidIdentityException(String message) {
        super(message);
    }

    public InvalidIdentityException(Throwable cause) {
        super(cause);
    }
}
