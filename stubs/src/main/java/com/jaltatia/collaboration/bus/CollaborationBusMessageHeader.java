// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus;

import java.util.UUID;

/**
 * Stand-in for the collaboration bus: the header of a message, naming the service that sent it.
 */
public class CollaborationBusMessageHeader {
    private final String messageId = UUID.randomUUID().toString();
    private final String senderService;
    private final String senderServiceVersion;

    public CollaborationBusMessageHeader(String senderService, String senderServiceVersion) {
        this.senderService = senderService;
        this.senderServiceVersion = senderServiceVersion;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderService() {
        return senderService;
    }

    public String getSenderServiceVersion() {
        return senderServiceVersion;
    }
}
