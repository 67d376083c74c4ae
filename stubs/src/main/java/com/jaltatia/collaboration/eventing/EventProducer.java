// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;

/**
 * Stand-in for the platform's eventing: an event ready to be published to the subscriptions it matches.
 */
public class EventProducer {
    private final String family;
    private final String type;
    private final EventMetaData metaData;
    private final String payload;

    EventProducer(String family, String type, EventMetaData metaData, String payload) {
        this.family = family;
        this.type = type;
        this.metaData = metaData;
        this.payload = payload;
    }

    public void publish() {
        EjbCommunicationManagerImpl.getInstance().getEventingSingletonService().publish(family, type, metaData, payload);
    }
}
