// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing.internal;

import com.jaltatia.collaboration.eventing.EventSubscriptionAttributes;
import com.jaltatia.collaboration.eventing.EventingException;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.collaboration.eventing.ejb.EventingSingletonService;

/**
 * Stand-in for the platform's internal eventing, for one service: its subscriptions to the operations on
 * apps' subscriptions, delivered to the listener that the platform host registered for the service.
 */
public class EventingServiceInternal {
    private final String serviceName;
    private final EventingSingletonService eventing = EjbCommunicationManagerImpl.getInstance().getEventingSingletonService();

    EventingServiceInternal(String serviceName) {
        this.serviceName = serviceName;
    }

    public String subscribeForSubscriptionOperations(EventSubscriptionAttributes attributes) throws EventingException {
        return eventing.subscribeForSubscriptionOperations(serviceName,
                ((EventSubscriptionAttributesExtended) attributes).getSubscriptionSelectionFilter().getFamily());
    }

    public void renewSubscription(String subscriptionId) {
        eventing.renewSubscription(subscriptionId);
    }

    public void unsubscribeAll() {
        eventing.unsubscribeAll(serviceName);
    }
}
