// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing: an event as a subscription receives it.
 */
public class Event {
    private final String family;
    private final String type;
    private final String subscriptionId;
    private final EventMetaData metaData;
    private final String payload;

    public Event(String family, String type, String subscriptionId, EventMetaData metaData, String payload) {
        this.family = family;
        this.type = type;
        this.subscriptionId = subscriptionId;
        this.metaData = metaData;
        this.payload = payload;
    }

    public String getFamily() {
        return family;
    }

    public String getType() {
        return type;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public EventMetaData getMetaData() {
        return metaData;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Event[" + family + ", " + type + ", subscription " + subscriptionId + "]";
    }
}
