// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing.internal;

import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

/**
 * Stand-in for the platform's internal eventing factory: the eventing of the service deployed here.
 */
public final class EventingFactoryInternal {
    private EventingFactoryInternal() {
    }

    public static EventingServiceInternal createEventingServiceInternal() {
        return new EventingServiceInternal(ServiceUtil.getServiceDescriptor().getName());
    }
}
