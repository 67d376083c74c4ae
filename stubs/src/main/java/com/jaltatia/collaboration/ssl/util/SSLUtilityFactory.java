// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.ssl.util;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.SmgrServer;

/**
 * Stand-in for the platform's SSL utility: the SSL context of this node's outgoing connections, trusting
 * the certificate of the SMGR stand-in.
 */
public final class SSLUtilityFactory {
    private SSLUtilityFactory() {
    }

    public static SSLContext createSSLContext() throws SSLUtilityException {
        try (InputStream in = SSLUtilityFactory.class.getClassLoader().getResourceAsStream(SmgrServer.KEY_STORE)) {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(in, SmgrServer.KEY_STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new SSLUtilityException("no SSL context trusting " + SmgrServer.KEY_STORE, e);
        }
    }
}
