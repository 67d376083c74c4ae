// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's eventing: an app's subscription to event types of a family, with its filter,
 * the consuming app, the app's private data and the listener that receives the events.
 */
public class EventSubscription {
    private String subscriptionId;
    private final String family;
    private final List<String> eventTypeList;
    private final EventFilter filter;
    private final String consumerName;
    private final String consumerVersion;
    private final Object consumerPrivateData;
    private final EventListener listener;
    private long expiration;

    public EventSubscription(String consumerName, String consumerVersion, String family, List<String> eventTypeList,
            EventFilter filter, Object consumerPrivateData, EventListener listener) {
        this.consumerName = consumerName;
        this.consumerVersion = consumerVersion;
        this.family = family;
        this.eventTypeList = eventTypeList == null ? new ArrayList<String>() : eventTypeList;
        this.filter = filter == null ? new EventFilter(null, null, null) : filter;
        this.consumerPrivateData = consumerPrivateData;
        this.listener = listener;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getFamily() {
        return family;
    }

    public List<String> getEventTypeList() {
        return eventTypeList;
    }

    public EventFilter getFilter() {
        return filter;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getConsumerVersion() {
        return consumerVersion;
    }

    public Object getConsumerPrivateData() {
        return consumerPrivateData;
    }

    public EventListener getListener() {
        return listener;
    }

    /** The stand-in grants no consumer a match through the service profile: each is checked. */
    public boolean isMatchConsumerToUserViaServiceProfile() {
        return false;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return "EventSubscription[" + subscriptionId + ", " + consumerName + " " + consumerVersion + ", " + family
                + " " + eventTypeList + ", user " + filter.getUser() + ", criteria " + filter.getCriterionMap() + "]";
    }
}
