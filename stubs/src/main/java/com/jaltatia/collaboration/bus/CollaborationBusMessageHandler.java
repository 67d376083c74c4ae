// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus;

import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;

/**
 * Stand-in for the collaboration bus: a service's handle for answering the messages it received.
 */
public class CollaborationBusMessageHandler {
    private final String serviceName;
    private final String serviceVersion;

    public CollaborationBusMessageHandler(String serviceName, String serviceVersion) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
    }

    /**
     * Hands the response back to the service that sent the message with this header.
     */
    public void sendResponse(String messageType, CollaborationBusMessageHeader requestHeader, byte[] body)
            throws CollaborationBusException {
        CollaborationBusFactory.deliverResponse(serviceName + "/" + serviceVersion, requestHeader, body);
    }
}
