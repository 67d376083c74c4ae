// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus.factory;

import com.jaltatia.collaboration.bus.CollaborationBusException;
import com.jaltatia.collaboration.bus.CollaborationBusMessage;
import com.jaltatia.collaboration.bus.CollaborationBusMessageHandler;
import com.jaltatia.collaboration.bus.CollaborationBusMessageHeader;
import com.jaltatia.collaboration.bus.MessageReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the collaboration bus, in memory: services register a receiver, an app sends a request
 * to a service and gets back the response that the service's receiver sent for it.
 */
public final class CollaborationBusFactory {
    private static final Map<String, MessageReceiver> RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> RESPONSES = new ConcurrentHashMap<>();
    private static volatile boolean open = true;

    private CollaborationBusFactory() {
    }

    public static CollaborationBusMessageHandler getCollaborationBusMessageHandlerInstance(String serviceName,
            String serviceVersion) {
        return new CollaborationBusMessageHandler(serviceName, serviceVersion);
    }

    /** The platform host's part: the service's receiver of bus messages. */
    public static void registerReceiver(String serviceName, String serviceVersion, MessageReceiver receiver) {
        RECEIVERS.put(serviceName + "/" + serviceVersion, receiver);
        open = true;
    }

    /**
     * An app's part: sends a request to a service and returns the service's response.
     *
     * @throws CollaborationBusException if the bus is closed, the service has no receiver or sent no response
     */
    public static byte[] sendRequest(String senderService, String senderVersion, String serviceName,
            String serviceVersion, byte[] body) throws CollaborationBusException {
        MessageReceiver receiver = RECEIVERS.get(serviceName + "/" + serviceVersion);
        if (!open || receiver == null) {
            throw new CollaborationBusException("no receiver for " + serviceName + " " + serviceVersion);
        }
        CollaborationBusMessageHeader header = new CollaborationBusMessageHeader(senderService, senderVersion);
        receiver.messageReceived(new CollaborationBusMessage(header, body));
        byte[] response = RESPONSES.remove(header.getMessageId());
        if (response == null) {
            throw new CollaborationBusException("no response from " + serviceName + " " + serviceVersion);
        }
        return response;
    }

    public static void deliverResponse(String responder, CollaborationBusMessageHeader requestHeader, byte[] body)
            throws CollaborationBusException {
        if (!open) {
            throw new CollaborationBusException("bus closed, response of " + responder + " not delivered");
        }
        RESPONSES.put(requestHeader.getMessageId(), body);
    }

    public static void closeBus() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }
}
