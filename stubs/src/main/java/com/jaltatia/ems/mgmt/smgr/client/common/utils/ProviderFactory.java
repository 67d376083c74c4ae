// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.ems.mgmt.smgr.client.common.utils;

import com.jaltatia.ems.mgmt.quantum.SessionManager;

/**
 * Stand-in for the SMGR client's provider factory (sign-in service, not rebuilt): provides the session manager.
 */
public final class ProviderFactory {
    private static final ProviderFactory INSTANCE = new ProviderFactory();

    private ProviderFactory() {
    }

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    public Object getProvider(Class<?> type, String name) {
        if (type == SessionManager.class) {
            return new SessionManager();
        }
        throw new IllegalArgumentException("no provider " + name + " of " + type.getName());
    }
}
