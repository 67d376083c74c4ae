// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api;

import stubs.StandInData;

/**
 * Stand-in for the platform: the descriptor of the service deployed here, from the stand-in data file.
 */
public final class ServiceUtil {
    private ServiceUtil() {
    }

    public static ServiceDescriptor getServiceDescriptor() {
        return new ServiceDescriptor(StandInData.get("service.name"), StandInData.get("service.version"));
    }
}
