/*
 * Maps event subscriptions for presence updates onto subscriptions in the LPS presence service, so
 * that several event subscription ids whose keys match share one LPS subscription. subscribe
 * builds a key from presentity, watcher and correlation id, creates and starts an LPS subscription
 * only when that key has none yet, and then records the subscription id against the key.
 * unsubscribe drops an id and ends the LPS subscription once no id still points to its key. Four
 * maps hold this state: two link key and LPS subscription in both directions, and two link key and
 * subscription ids in both directions. The inner listener reads the reverse LPS map to find the
 * correlation id behind each notification.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LevelFactory;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.platform.dao.AusInstanceDAO;
import com.jaltatia.zephyr.services.psconnector.ServiceAuthorizer;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Take subscription event and use LPS to subscribe. Keeps a single LPS subscription per presentity, watcher and correlationId,
 * shared by all event subscriptions that map to it.
 */
final class PsPresenceEventSubscriptionHandler implements PsEventSubscriptionHandler {
    private static final Logger LOGGER = Logger.getLogger(PsPresenceEventSubscriptionHandler.class);

    /**
     * Used to look up the watcher by name.
     */
    private final LpsProvider lpsProvider = LpsProvider.getLpsProvider();
    /**
     * One listener instance is passed to every LPS subscription this handler creates, and it tells
     * them apart through the reverse map.
     */
    private final PresenceListener presenceListener;

    /**
     * Each key maps to its single LPS subscription, so a key present here means an LPS
     * subscription is live for it.
     */
    private final Map<PsEventSubscription, Subscription> psEventSubscriptionToLpsSubscriptionMap;
    /**
     * Inverse of the map above, read by the listener when a notification arrives; the two maps are
     * written and cleared together.
     */
    private final Map<Subscription, PsEventSubscription> lpsSubscriptionToPsEventSubscriptionMap;
    /**
     * ArrayListMultimap keeps duplicates, so calling subscribe twice with the same id adds a
     * second entry, and unsubscribe later removes one entry for each entry it finds in the reverse
     * multimap.
     */
    private final ListMultimap<PsEventSubscription, String> psEventSubscriptionToSubIdMap;
    private final ListMultimap<String, PsEventSubscription> subIdToPsEventSubscriptionMap;

    /**
     * Reads the service name, version and this node's IP once and hands them to the shared
     * listener.
     */
    PsPresenceEventSubscriptionHandler() {
        ServiceDescriptor descriptor = ServiceUtil.getServiceDescriptor();
        AusInstanceDAO ausInstanceDao = DMFactory.getInstance().getDataMgr(AusInstanceDAO.class);
        String nodeIp = ausInstanceDao.getMyIp();
        presenceListener = new MyDefaultPresenceListener(descriptor.getName(), descriptor.getVersion(), nodeIp);
        psEventSubscriptionToLpsSubscriptionMap = new ConcurrentHashMap<>();
        lpsSubscriptionToPsEventSubscriptionMap = new ConcurrentHashMap<>();
        // The synchronized views make each single call atomic, while multi-step updates rely on
        // the handler's synchronized methods.
        psEventSubscriptionToSubIdMap = Multimaps.synchronizedListMultimap(ArrayListMultimap.<PsEventSubscription, String>create());
        subIdToPsEventSubscriptionMap = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, PsEventSubscription>create());
    }

    /**
     * Accepts only internal users, because the user is cast to User and used as the presentity; an
     * external user gets an IllegalStateException before anything is stored. Failures inside the
     * try are logged and rethrown as IllegalStateException.
     */
    @Override
    public synchronized void subscribe(LpsUser user, PresenceAndImEventType eventType, EventSubscription edpSubscription) {
        final String method = "subscribe() ";
        ArgAssert.assertNotNull(user, "user");
        ArgAssert.assertNotNull(edpSubscription, "edpSubscription");
        if (!user.isInternal()) {
            throw new IllegalStateException("subscribe()  does not support external presentity " + user);
        }
        User presentity = (User) user;

        //try to create LPS subscription
        try {
            Map<String, String> criteriaMap = edpSubscription == null ? new HashMap<String, String>() : edpSubscription.getFilter().getCriterionMap();
            // Example: criteria {watcher=X} subscribe X to the presentity's presence, and with no
            // watcher entry the presentity watches itself.
            User watcher = criteriaMap.containsKey("watcher") ? lpsProvider.getUser(criteriaMap.get("watcher")) : presentity;
            // Used as the map key, so whether two event subscriptions share one LPS subscription
            // follows this object's equality.
            PsPresenceEventSubscription psEventSubscription = new PsPresenceEventSubscription(presentity, watcher, edpSubscription.getFilter().getCorrelationId());
            if (psEventSubscriptionToLpsSubscriptionMap.containsKey(psEventSubscription)) {
                LOGGER.fine(method + " already subscribed to events. will only update the subscription map, " +
                        "user=" + user + ", eventType=" + eventType + ", eventSub=" + psEventSubscription);
            } else { //create LPS subscription if needed
                // Privilege is judged on the watcher, not on the presentity, and is passed into
                // the LPS subscription.
                boolean isPrivilegedUser = ServiceAuthorizer.isPrivilegedUser(watcher.getName());
                PresenceConsumer consumer = watcher.getPresenceConsumer();
                LevelFactory levelFactory = LpsProvider.getLpsProvider().getLevelFactory();
                Level level = levelFactory.constructLevel("ALL");
                Subscription lpsSubscription = consumer.createSubscription(presentity, level, presenceListener, isPrivilegedUser);
                // The subscription is started before it is recorded, so if this throws nothing is
                // stored for the key and a later call tries again.
                lpsSubscription.subscribe(null);
                psEventSubscriptionToLpsSubscriptionMap.put(psEventSubscription, lpsSubscription);
                lpsSubscriptionToPsEventSubscriptionMap.put(lpsSubscription, psEventSubscription);
            }

            //update data structure
            String edpSubscriptionId = edpSubscription.getSubscriptionId();
            // Both branches reach this point, and the ids recorded here are what unsubscribe
            // counts before it ends the shared LPS subscription.
            psEventSubscriptionToSubIdMap.put(psEventSubscription, edpSubscriptionId);
            subIdToPsEventSubscriptionMap.put(edpSubscriptionId, psEventSubscription);
            LOGGER.fine(method + "Done, subscriptionId=" + edpSubscriptionId + ", subscription=" + psEventSubscription);
        } catch (Exception e) {
            LOGGER.error(method + "failed, subscription=" + edpSubscription, e);
            throw new IllegalStateException(method + "failed, subscription=" + edpSubscription, e);
        }
    }

    /**
     * Every key the id was attached to is detached from it. A key that no other id still
     * references has its LPS subscription ended and loses its entries in both LPS maps. Example:
     * ids A and B share key K; unsubscribing A keeps the LPS subscription for B, and unsubscribing
     * B then ends it. An unknown id gives an empty list and changes nothing.
     */
    @Override
    public synchronized void unsubscribe(LpsUser user, PresenceAndImEventType eventType, String edpSubscriptionId) {
        final String method = "unsubscribe() ";
        LOGGER.fine(method + "ENTER user=" + user + "" + edpSubscriptionId);
        List<PsEventSubscription> subs = subIdToPsEventSubscriptionMap.removeAll(edpSubscriptionId);
        for (PsEventSubscription sub : subs) {
            psEventSubscriptionToSubIdMap.remove(sub, edpSubscriptionId);
            if (!psEventSubscriptionToSubIdMap.containsKey(sub)) { //last sub, unsubscribe in LPS
                Subscription lpsSub = psEventSubscriptionToLpsSubscriptionMap.remove(sub);
                lpsSub.unsubscribe();
                lpsSubscriptionToPsEventSubscriptionMap.remove(lpsSub);
                LOGGER.fine(method + "the last subscription lpsSub=" + lpsSub);
            }
        }
        LOGGER.finer(method + "done");
    }

    /**
     * Ends each live LPS subscription and then empties all four maps, so a later unsubscribe for
     * any earlier id finds nothing.
     */
    @Override
    public synchronized void unsubscribeAll() {
        final String method = "unsubscribeAll() ";
        LOGGER.info(method + "unsubscribing to all presence_update event, current count=" + psEventSubscriptionToLpsSubscriptionMap.size());
        Collection<Subscription> lpsSubscriptions = psEventSubscriptionToLpsSubscriptionMap.values();
        for (Subscription lpsSub : lpsSubscriptions) {
            lpsSub.unsubscribe();
            LOGGER.fine(method + "unsubscribed lpsSub=" + lpsSub);
        }
        psEventSubscriptionToLpsSubscriptionMap.clear();
        lpsSubscriptionToPsEventSubscriptionMap.clear();
        psEventSubscriptionToSubIdMap.clear();
        subIdToPsEventSubscriptionMap.clear();
        LOGGER.info(method + "done");
    }

    /**
     * Returns a copy taken under the handler lock, so callers can iterate it while subscriptions
     * change.
     */
    @Override
    public synchronized ListMultimap<PsEventSubscription, String> getAllSubscriptions() {
        return ArrayListMultimap.create(psEventSubscriptionToSubIdMap);
    }

    /**
     * Gives the string form of each live LPS subscription, with one entry per key however many ids
     * share it.
     */
    @Override
    public List<String> getCoreSubInfo() {
        List<String> result = new ArrayList<>();
        Collection<Subscription> lpsSubscriptions = psEventSubscriptionToLpsSubscriptionMap.values();
        for (Subscription sub : lpsSubscriptions) {
            result.add(sub.toString());
        }
        return result;
    }

    //supplies the correlationId of the subscription behind an LPS notification
    private class MyDefaultPresenceListener extends DefaultPresenceListener {
        public MyDefaultPresenceListener(String serviceName, String serviceVersion, String nodeIp) {
            super(serviceName, serviceVersion, nodeIp);
        }

        /**
         * Returns null for an LPS subscription that has already been unsubscribed or that this
         * handler never recorded.
         */
        @Override
        public String getCorrelationId(Subscription lpsSubscription) {
            // The cast holds because subscribe stores only PsPresenceEventSubscription keys.
            PsPresenceEventSubscription psEventSubscription = (PsPresenceEventSubscription) lpsSubscriptionToPsEventSubscriptionMap.get(lpsSubscription);
            return psEventSubscription != null ? psEventSubscription.getCorrelationId() : null;
        }
    }
}
