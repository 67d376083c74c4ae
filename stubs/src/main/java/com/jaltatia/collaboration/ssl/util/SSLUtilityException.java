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
