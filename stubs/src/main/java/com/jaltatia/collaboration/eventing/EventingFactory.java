// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

import com.jaltatia.collaboration.eventing.internal.EventSubscriptionAttributesExtended;

/**
 * Stand-in for the platform's eventing factory.
 */
public final class EventingFactory {
    private EventingFactory() {
    }

    public static EventSubscriptionAttributes createEventSubscriptionAttributes(String family, String eventType) {
        return new EventSubscriptionAttributesExtended(family, eventType);
    }

    public static SubscriptionSelectionFilter createSubscriptionSelectionFilter() {
        return new SubscriptionSelectionFilter();
    }

    public static EventMetaData createEventMetaData() {
        return new EventMetaData();
    }

    public static EventProducer createEventProducer(String family, String type, EventMetaData metaData, String payload,
            String version) {
        return new EventProducer(family, type, metaData, payload);
    }
}
