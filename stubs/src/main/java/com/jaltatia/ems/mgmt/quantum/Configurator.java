// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.ems.mgmt.quantum;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SSO client configuration (sign-in service, not rebuilt): keeps the tokens it is configured with.
 */
public final class Configurator {
    private static final Configurator INSTANCE = new Configurator();
    private final Map<String, String> ssoClientTokens = new HashMap<>();

    private Configurator() {
    }

    public static Configurator getInstance() {
        return INSTANCE;
    }

    public synchronized void configureSsoClient(Map<String, String> tokens) {
        ssoClientTokens.putAll(tokens);
    }
}
