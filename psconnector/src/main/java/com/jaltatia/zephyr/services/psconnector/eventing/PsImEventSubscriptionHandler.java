/*
 * Tracks IM subscriptions and keeps the PS core subscribed only while at least one subscription
 * needs it. Each subscription, keyed by user and event type, is recorded in four multimaps, plus a
 * map from EDP subscription id to thread id. The first subscription for a user or a thread
 * triggers a core subscribe with the single shared ImListener, and removing the last one triggers
 * a core unsubscribe. Every public method is synchronized on the handler, so each containsKey
 * check and the put or remove after it act as one step.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.ExternalUser;
import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PsImEventSubscriptionHandler implements PsEventSubscriptionHandler {

    private static final Logger LOGGER = Logger.getLogger(PsImEventSubscriptionHandler.class);

    private final LpsProvider lpsProvider;
    private final ImListener imListener;

    /**
     * Maps a subscription to every EDP id it was registered under; the list multimap keeps
     * duplicate pairs, so repeating a subscribe with the same id stores the pair twice.
     */
    private final ListMultimap<PsEventSubscription, String> psEventSubscriptionToSubIdMap;
    private final ListMultimap<String, PsEventSubscription> subIdToPsEventSubscriptionMap;
    /**
     * Whether a user is present as a key decides if a core user subscription already exists.
     */
    private final ListMultimap<LpsUser, PsEventSubscription> userToPsEventSubscriptionMap;
    /**
     * Works the same way for thread-based subscriptions: presence of a thread id as a key means
     * the core is already subscribed for that thread.
     */
    private final ListMultimap<String, PsEventSubscription> threadIdToPsEventSubscriptionMap;

    /**
     * Holds only the EDP ids whose filter carried a threadId criterion; unsubscribe uses it to
     * find the thread again.
     */
    private final Map<String, String> edpSubIdToThreadIdMap;

    public PsImEventSubscriptionHandler() {
        final ServiceDescriptor descriptor = ServiceUtil.getServiceDescriptor();
        // A single listener, built from this service's name and version, receives IM events for
        // every user and thread subscription.
        imListener = new DefaultImListenerImpl(descriptor.getName(), descriptor.getVersion());

        userToPsEventSubscriptionMap = Multimaps.synchronizedListMultimap(ArrayListMultimap
                .<LpsUser, PsEventSubscription> create());
        psEventSubscriptionToSubIdMap = Multimaps.synchronizedListMultimap(ArrayListMultimap
                .<PsEventSubscription, String> create());
        subIdToPsEventSubscriptionMap = Multimaps.synchronizedListMultimap(ArrayListMultimap
                .<String, PsEventSubscription> create());

        threadIdToPsEventSubscriptionMap = Multimaps.synchronizedListMultimap(ArrayListMultimap
                .<String, PsEventSubscription> create());
        edpSubIdToThreadIdMap = new ConcurrentHashMap<>();

        lpsProvider = LpsProvider.getLpsProvider();
    }

    @Override
    public synchronized void subscribe(LpsUser user, PresenceAndImEventType eventType, EventSubscription edpSubscription) {
        String method = "subscribe() ";
        try {
            final String edpSubscriptionId = edpSubscription.getSubscriptionId();
            PsImEventSubscription sub = new PsImEventSubscription(user, eventType);
            Map<String, String> filterMap = edpSubscription.getFilter().getCriterionMap();
            if (filterMap != null && filterMap.containsKey("threadId")) {
                String threadId = filterMap.get("threadId");
                // The check must come before the put below; otherwise every subscription would
                // look like a repeat and the core thread subscription would never be made.
                if (threadIdToPsEventSubscriptionMap.containsKey(threadId)) {
                    LOGGER.fine(method + " already subscribed to events. will only update the subscription map"
                            + ", threadId=" + threadId + ", user=" + user + ", eventType=" + eventType
                            + ", eventSub=" + sub);
                } else {
                    lpsProvider.getImManager().subscribeForImWithThreadId(threadId, imListener);
                }

                threadIdToPsEventSubscriptionMap.put(threadId, sub);
                edpSubIdToThreadIdMap.put(edpSubscriptionId, threadId);
            }
            // will subscribe only if the user is not subscribed yet
            if (userToPsEventSubscriptionMap.containsKey(user)) {
                LOGGER.fine(method + " already subscribed to events. will only update the subscription map, user=" + user
                        + ", eventType=" + eventType + ", eventSub=" + sub);
            } else {
                ImEntity imEntity = getImEntity(user);
                imEntity.subscribeForIm(imListener);
            }
            // These puts run only after any core subscribe has succeeded. If the core call throws,
            // the user maps do not get this entry and the next attempt will try the core subscribe
            // again.
            userToPsEventSubscriptionMap.put(user, sub);
            psEventSubscriptionToSubIdMap.put(sub, edpSubscriptionId);
            subIdToPsEventSubscriptionMap.put(edpSubscriptionId, sub);
            LOGGER.fine(method + "Done, subscriptionId=" + edpSubscriptionId + ", subscription=" + sub);
        } catch (Exception e) {
            LOGGER.error(method + "failed, subscription=" + edpSubscription, e);
            throw new IllegalStateException(method + "failed, subscription=" + edpSubscription, e);
        }
    }

    protected ImEntity getImEntity(LpsUser user) {
        return user.isInternal() ? (User) user : (ExternalUser) user;
    }

    @Override
    public synchronized void unsubscribe(LpsUser user, PresenceAndImEventType eventType, String edpSubscriptionId) {
        LOGGER.fine("unsubscribe() ENTER user=" + user + ", edpSubId=" + edpSubscriptionId);
        // A freshly built subscription equals the stored one because equality uses only the user
        // and the event type.
        PsImEventSubscription sub = new PsImEventSubscription(user, eventType);

        // remove(key, value) drops just one occurrence of the pair, so a duplicated pair leaves
        // one entry behind.
        subIdToPsEventSubscriptionMap.remove(edpSubscriptionId, sub);
        psEventSubscriptionToSubIdMap.remove(sub, edpSubscriptionId);

        userToPsEventSubscriptionMap.remove(user, sub);
        // A null user skips the core unsubscribe. A core failure is only logged, so the thread
        // cleanup below still runs.
        if (user != null && !userToPsEventSubscriptionMap.containsKey(user)) {
            try {
                LOGGER.fine("unsubscribe() the last IM subscription, unsubscribe from PS core for user=" + user);
                ImEntity imEntity = getImEntity(user);
                imEntity.unSubscribeForIm();
            } catch (Exception e) {
                LOGGER.error("unsubscribe() failed, user=" + user, e);
            }
        }

        // The removal returns a thread id only for subscriptions that were made with a threadId
        // filter.
        final String threadId = edpSubIdToThreadIdMap.remove(edpSubscriptionId);
        if (threadId != null) {
            threadIdToPsEventSubscriptionMap.remove(threadId, sub);
            if (!threadIdToPsEventSubscriptionMap.containsKey(threadId)) {
                LOGGER.fine("unsubscribe() the last IM subscription, unsubscribe from PS core for threadId="
                        + threadId);
                lpsProvider.getImManager().unSubscribeForImWithThreadId(threadId);
            }
        }
        LOGGER.fine("unsubscribe() done");
    }

    @Override
    public synchronized void unsubscribeAll() {
        // keys().size() counts entries, not distinct users, so a user with two subscriptions adds
        // two to this count.
        LOGGER.info("unsubscribeAll() unsubscribing to all IM events, current count="
                + userToPsEventSubscriptionMap.keys().size());
        // unsubscribe from chat events with user id
        for (LpsUser user : userToPsEventSubscriptionMap.keys()) {
            try {
                ImEntity imEntity = getImEntity(user);
                imEntity.unSubscribeForIm();
                LOGGER.fine("unsubscribeAll() unsubscribed user=" + user);
            } catch (Exception e) {
                LOGGER.error("unsubscribeAll() failed, user=" + user, e);
            }
        }
        // unsubscribe from chat events with thread id
        for (String threadId : threadIdToPsEventSubscriptionMap.keys()) {
            lpsProvider.getImManager().unSubscribeForImWithThreadId(threadId);
            LOGGER.fine("unsubscribeAll() unsubscribed threadId=" + threadId);
        }

        // All maps are cleared after the core unsubscribe calls, so the loops above still see
        // every user and thread.
        threadIdToPsEventSubscriptionMap.clear();
        edpSubIdToThreadIdMap.clear();

        userToPsEventSubscriptionMap.clear();
        psEventSubscriptionToSubIdMap.clear();
        subIdToPsEventSubscriptionMap.clear();
        LOGGER.info("unsubscribeAll() done");
    }

    @Override
    public synchronized ListMultimap<PsEventSubscription, String> getAllSubscriptions() {
        // Returns a copy taken under the lock, so callers can iterate it freely and any changes
        // they make do not reach the handler.
        return ArrayListMultimap.<PsEventSubscription, String> create(psEventSubscriptionToSubIdMap);
    }

    @Override
    public synchronized List<String> getCoreSubInfo() {
        List<String> result = new ArrayList<>();

        // keySet yields each user once, however many subscriptions that user holds.
        for (LpsUser user : userToPsEventSubscriptionMap.keySet()) {
            result.add(user.toString());
        }

        return result;

    }
}
