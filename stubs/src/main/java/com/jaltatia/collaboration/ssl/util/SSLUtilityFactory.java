package com.jaltatia.collaboration.ssl.util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's SSL utility: the SSL context of this node's outgoing connections.
 */
public final class SSLUtilityFactory {
    private SSLUtilityFactory() {
    }

    public static SSLContext createSSLContext() throws SSLUtilityException {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            throw new SSLUtilityException("no SSL context", e);
        }
    }
}
