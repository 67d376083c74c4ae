// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.ssl.util;

/**
 * Stand-in for the platform's SSL utility error.
 */
public class SSLUtilityException extends Exception {
    private static final long serialVersionUID = 1L;

    public SSLUtilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
