// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

import java.util.Map;

/**
 * Stand-in for the presence server's provider API (LPS): one provider per process, started with the
 * data grid locators and stopped by the service.
 */
public abstract class LpsProvider {
    private static final LpsProvider INSTANCE = new LPSProviderImpl();

    public enum LpsStatus {
        STOPPED, STARTED
    }

    public static LpsProvider getLpsProvider() {
        return INSTANCE;
    }

    public abstract void setApplicationDetail(Map<String, String> applicationDetail);

    public abstract void start(Map<String, String> properties) throws ServiceException, InvalidStatusException;

    public abstract void stop() throws ServiceException;

    public abstract LpsStatus getStatus();

    /** The internal user with that login name, or null if there is none. */
    public abstract User getUser(String loginName) throws InvalidStatusException;

    /** The internal or external user with that address, or null if there is none. */
    public abstract LpsUser getLpsUser(String address) throws InvalidStatusException;

    public abstract String toIpsID(String loginName);

    public abstract LevelFactory getLevelFactory();

    public abstract ImManager getImManager();
}
