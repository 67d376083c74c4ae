// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing.internal;

import com.jaltatia.collaboration.eventing.EventSubscriptionAttributes;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;

/**
 * Stand-in for the platform's eventing: subscription attributes with the selection of the subscriptions
 * whose operations a service wants to hear of.
 */
public class EventSubscriptionAttributesExtended extends EventSubscriptionAttributes {
    private SubscriptionSelectionFilter subscriptionSelectionFilter;

    public EventSubscriptionAttributesExtended(String family, String eventType) {
        super(family, eventType);
    }

    public SubscriptionSelectionFilter getSubscriptionSelectionFilter() {
        return subscriptionSelectionFilter;
    }

    public void setSubscriptionSelectionFilter(SubscriptionSelectionFilter subscriptionSelectionFilter) {
        this.subscriptionSelectionFilter = subscriptionSelectionFilter;
    }
}
