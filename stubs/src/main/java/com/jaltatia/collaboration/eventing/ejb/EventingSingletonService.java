// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing.ejb;

import com.jaltatia.collaboration.eventing.Event;
import com.jaltatia.collaboration.eventing.EventListener;
import com.jaltatia.collaboration.eventing.EventMetaData;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.eventing.EventingException;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;
import com.jaltatia.common.logging.client.Logger;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's eventing service, in memory. Apps subscribe and unsubscribe (plain calls), each
 * subscription gets an id; a service that subscribed for the subscription operations of a family hears of each
 * (SUBSCRIPTION_OPERATION: initialize for those that exist when it subscribes, then subscribe and unsubscribe);
 * a published event reaches every subscription whose family, type, user and criteria it matches.
 */
public class EventingSingletonService {
    public static final String EVENTING_FAMILY = "Eventing";
    private static final long LIFETIME_MS = TimeUnit.HOURS.toMillis(1);
    private static final Logger LOGGER = Logger.getLogger(EventingSingletonService.class);

    private final Map<String, EventSubscription> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, String> selectedFamilies = new ConcurrentHashMap<>();
    private final Map<String, EventListener> serviceListeners = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    EventingSingletonService() {
    }

    /** The platform host's part: the listener of a service's eventing subscriptions. */
    public void registerListener(String serviceName, EventListener listener) {
        serviceListeners.put(serviceName, listener);
    }

    /** An app's part: subscribes and returns the subscription's id. */
    public String subscribe(EventSubscription subscription) {
        subscription.setSubscriptionId(UUID.randomUUID().toString());
        subscription.setExpiration(System.currentTimeMillis() + LIFETIME_MS);
        subscriptions.put(subscription.getSubscriptionId(), subscription);
        announce("subscribe", subscription, null);
        return subscription.getSubscriptionId();
    }

    /** An app's part: ends its subscription. */
    public void unsubscribe(String subscriptionId) {
        EventSubscription subscription = subscriptions.remove(subscriptionId);
        if (subscription != null) {
            announce("unsubscribe", subscription, null);
        }
    }

    /** The eventing's part: tells the subscription's owner that it is about to expire. */
    public void notifyExpiring(String subscriptionId) {
        EventSubscription subscription = subscriptions.get(subscriptionId);
        subscription.getListener().eventReceived(
                new Event(EVENTING_FAMILY, "SUBSCRIPTION_EXPIRING", subscriptionId, new EventMetaData(), null));
    }

    public Set<EventSubscription> querySubscriptions(SubscriptionSelectionFilter filter) {
        Set<EventSubscription> selected = new LinkedHashSet<>();
        for (EventSubscription subscription : subscriptions.values()) {
            if (filter.selects(subscription)) {
                selected.add(subscription);
            }
        }
        return selected;
    }

    public void publish(String family, String type, EventMetaData metaData, String payload) {
        for (EventSubscription subscription : subscriptions.values()) {
            if (!selectedFamilies.containsKey(subscription.getSubscriptionId())
                    && family.equals(subscription.getFamily())
                    && (subscription.getEventTypeList().isEmpty() || subscription.getEventTypeList().contains(type))
                    && subscription.getFilter().matches(metaData)) {
                subscription.getListener().eventReceived(
                        new Event(family, type, subscription.getSubscriptionId(), metaData, payload));
            }
        }
    }

    public String subscribeForSubscriptionOperations(String serviceName, String family) throws EventingException {
        EventListener listener = serviceListeners.get(serviceName);
        if (listener == null) {
            throw new EventingException("no eventing listener registered for service " + serviceName);
        }
        EventSubscription subOfSub = new EventSubscription(serviceName, null, EVENTING_FAMILY,
                Collections.singletonList("SUBSCRIPTION_OPERATION"), null, null, listener);
        subOfSub.setSubscriptionId(UUID.randomUUID().toString());
        subOfSub.setExpiration(System.currentTimeMillis() + LIFETIME_MS);
        for (EventSubscription subscription : subscriptions.values()) {
            if (family.equals(subscription.getFamily())) {
                announce("initialize", subscription, subOfSub);
            }
        }
        selectedFamilies.put(subOfSub.getSubscriptionId(), family);
        subscriptions.put(subOfSub.getSubscriptionId(), subOfSub);
        return subOfSub.getSubscriptionId();
    }

    public void renewSubscription(String subscriptionId) {
        subscriptions.get(subscriptionId).setExpiration(System.currentTimeMillis() + LIFETIME_MS);
    }

    public void unsubscribeAll(String serviceName) {
        for (EventSubscription subscription : subscriptions.values()) {
            if (serviceName.equals(subscription.getConsumerName())) {
                subscriptions.remove(subscription.getSubscriptionId());
                selectedFamilies.remove(subscription.getSubscriptionId());
            }
        }
    }

    // tells the services that selected the subscription's family (or only the given one) of an operation on it,
    // once per event type; a service that fails to handle it sends no status, and the caller's call still returns
    private void announce(String operation, EventSubscription subscription, EventSubscription onlyTo) {
        String user = subscription.getFilter().getUser();
        int at = user == null ? -1 : user.indexOf('@');
        Map<String, String> subscribedUser = new HashMap<>();
        subscribedUser.put("handle", at < 0 ? null : user.substring(0, at));
        subscribedUser.put("domain", at < 0 ? null : user.substring(at + 1));
        List<String> eventTypes = subscription.getEventTypeList().isEmpty()
                ? Collections.<String>singletonList(null) : subscription.getEventTypeList();
        for (EventSubscription subOfSub : onlyTo != null ? Collections.singleton(onlyTo) : subscriptions.values()) {
            if (onlyTo != null || subscription.getFamily().equals(selectedFamilies.get(subOfSub.getSubscriptionId()))) {
                for (String eventType : eventTypes) {
                    Map<String, Object> notification = new HashMap<>();
                    notification.put("family", subscription.getFamily());
                    notification.put("operation", operation);
                    notification.put("subscriptionId", subscription.getSubscriptionId());
                    notification.put("eventType", eventType);
                    notification.put("user", subscribedUser);
                    try {
                        subOfSub.getListener().eventReceived(new Event(EVENTING_FAMILY, "SUBSCRIPTION_OPERATION",
                                subOfSub.getSubscriptionId(), new EventMetaData(), gson.toJson(notification)));
                    } catch (RuntimeException e) {
                        LOGGER.error("announce() " + operation + " of " + subscription.getSubscriptionId()
                                + " failed in the listener of " + subOfSub.getConsumerName(), e);
                    }
                }
            }
        }
    }
}
