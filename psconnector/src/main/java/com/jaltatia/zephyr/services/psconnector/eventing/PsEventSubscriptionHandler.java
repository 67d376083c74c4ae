/*
 * Contract for a subscription store; the manager routes PRESENCE_UPDATED events to one
 * implementation and other event types to another.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.google.common.collect.ListMultimap;

import java.util.List;

interface PsEventSubscriptionHandler {
    void subscribe(LpsUser user, PresenceAndImEventType eventType, EventSubscription subscription);
    void unsubscribe(LpsUser user, PresenceAndImEventType eventType, String subscriptionId);

    void unsubscribeAll();

    /**
     * Manager calls putAll on the IM handler's result, so it must be modifiable.
     */
    ListMultimap<PsEventSubscription, String> getAllSubscriptions();

    List<String> getCoreSubInfo();
}
