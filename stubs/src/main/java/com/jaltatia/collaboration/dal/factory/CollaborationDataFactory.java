// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.dal.factory;

import com.jaltatia.collaboration.businessdata.api.ServiceData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's data factory: the service data, and the parts registered as its users.
 */
public final class CollaborationDataFactory {
    private static final List<Object> REGISTERED = new CopyOnWriteArrayList<>();

    private CollaborationDataFactory() {
    }

    public static ServiceData getServiceData(String serviceName, String clusterName) {
        return new ServiceData();
    }

    public static void register(Object user) {
        REGISTERED.add(user);
    }
}
