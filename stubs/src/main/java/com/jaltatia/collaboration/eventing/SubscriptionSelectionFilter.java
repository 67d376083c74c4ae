// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing: selects subscriptions by family and/or id.
 */
public class SubscriptionSelectionFilter {
    private String family;
    private String subscriptionId;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean selects(EventSubscription subscription) {
        return (family == null || family.equals(subscription.getFamily()))
                && (subscriptionId == null || subscriptionId.equals(subscription.getSubscriptionId()));
    }
}
