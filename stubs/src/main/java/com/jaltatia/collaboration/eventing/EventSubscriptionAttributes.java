// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing: the family and event type a service subscribes to.
 */
public class EventSubscriptionAttributes {
    private final String family;
    private final String eventType;

    public EventSubscriptionAttributes(String family, String eventType) {
        this.family = family;
        this.eventType = eventType;
    }

    public String getFamily() {
        return family;
    }

    public String getEventType() {
        return eventType;
    }
}
