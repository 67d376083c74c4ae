// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient;

/**
 * Stand-in for the PS client library: a request that the calling app or user may not make.
 */
public class UnAuthorizedException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnAuthorizedException(String message) {
        super(message);
    }
}
