/*
 * Answers requests that arrive on the collaboration bus. The header and body of each message go to
 * a new RequestHandler. The string it returns is sent back as a UTF-8 response of message type
 * psClient, through the bus message handler for this service's name and version.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.collaboration.bus.CollaborationBusException;
import com.jaltatia.collaboration.bus.CollaborationBusMessage;
import com.jaltatia.collaboration.bus.CollaborationBusMessageHandler;
import com.jaltatia.collaboration.bus.CollaborationBusMessageHeader;
import com.jaltatia.collaboration.bus.MessageReceiver;
import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.commons.lang.Charsets;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

public final class PsConnectorChannelMessageReceiver implements MessageReceiver {
    public static final String PSCONNECTOR_RESPONSE = "psConnectorResponse";
    static final String INTERNAL_MESSAGE_TYPE = "psClient";
    /**
     * Read once from the service descriptor; together with serviceVersion it selects the message
     * handler that responses are sent through.
     */
    private final String serviceName;
   	private final String serviceVersion;
    
	private static final Logger LOGGER = Logger.getLogger(PsConnectorChannelMessageReceiver.class);

    public PsConnectorChannelMessageReceiver() {
        final ServiceDescriptor serviceDescriptor = ServiceUtil.getServiceDescriptor();
		serviceName = serviceDescriptor.getName();
		serviceVersion = serviceDescriptor.getVersion();
        LOGGER.finer("<init> done");
    }

	@Override
    public void messageReceived(final CollaborationBusMessage msg) {
        // A null message fails here, before anything is logged or processed.
        ArgAssert.assertNotNull(msg, "message");
        final CollaborationBusMessageHeader messageHeader = msg.getHeader();
        if (LOGGER.isFinestEnabled()) {
            LOGGER.finest("messageReceived(): from Service = " + messageHeader.getSenderService()
                    + " Version= " + messageHeader.getSenderServiceVersion());
        }
        // A new handler is created for each message, so no request state carries over between
        // calls.
        final RequestHandler requestHandler = new RequestHandler();
		final String response = requestHandler.processRequest(messageHeader, msg.getBody());
		
		final CollaborationBusMessageHandler messageHandler = 
				CollaborationBusFactory.getCollaborationBusMessageHandlerInstance(serviceName, serviceVersion);
        // A failed send is logged and dropped: the sender gets no reply, and the bus sees no
        // exception.
        try {
            messageHandler.sendResponse(INTERNAL_MESSAGE_TYPE, messageHeader, response.getBytes(Charsets.UTF_8));
        } catch (final CollaborationBusException e) {
            LOGGER.error("messageReceived(): could not process message: ", e);
        }
    }
}
