package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.UserIDImpl;
import com.jaltatia.apas.lps.impl.UserImpl;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.eventing.EventFilter;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.eventing.EventSubscriptionAttributes;
import com.jaltatia.collaboration.eventing.EventingException;
import com.jaltatia.collaboration.eventing.EventingFactory;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.collaboration.eventing.internal.EventSubscriptionAttributesExtended;
import com.jaltatia.collaboration.eventing.internal.EventingFactoryInternal;
import com.jaltatia.collaboration.eventing.internal.EventingServiceInternal;
import com.jaltatia.collaboration.psclient.impl.PsClientSubPrivateData;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.presence.clustermonitor.ClusterMonitor;
import com.jaltatia.presence.datagrid.PresenceDataGrid;
import com.jaltatia.zephyr.platform.dao.AusInstanceDAO;
import com.jaltatia.zephyr.services.psconnector.PsConnectorConstants;
import com.jaltatia.zephyr.services.psconnector.datagrid.PsConnectorClusterMonitor;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Keep track of all presence and IM subscription requests.
 */
public class PsConnectorSubscriptionManager {

    private final Logger logger;
    /**
     * Created lazily under the class lock. Construction deploys the local data grid.
     */
    private static PsConnectorSubscriptionManager INSTANCE;
    private final LPSProviderImpl lpsProvider;
    private final PresenceDataGrid dataGrid;
    private EventingServiceInternal eventingService;
    /**
     * Both are set in start(). Until then, locality checks and stop() find them null.
     */
    private ClusterMonitor clusterMonitor;

    public static final String INVALID_USER_LOGIN_NAME = "";
    public static final Long INVALID_USER_ID = -1L;
    /**
     * Sentinel with id -1 that getUser returns on lookup failure. It is recognized by equals.
     */
    private final User invalidUser;

    private final PsEventSubscriptionHandler imSubHandler;
    private final PsEventSubscriptionHandler presenceSubHandler;

    /**
     * subscriptions for multiple users are kept in this map.
     * This map is to be used by unsubscribe so that the user is not required in unsub API.
     */
    private final Map<String, Set<String>> subIdToPresentitySetMap;

    /**
     * Lazily creates the singleton instance.
     */
    public static synchronized PsConnectorSubscriptionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PsConnectorSubscriptionManager(Logger.getLogger(PsConnectorSubscriptionManager.class));
        }

        return INSTANCE;
    }

    private PsConnectorSubscriptionManager(Logger logger) {
        this.logger = logger;
        // The first manager creation also deploys the local space through the data grid singleton.
        this.dataGrid = PscLocalDataGridImpl.getInstance();
        // The cast requires the provider to be LPSProviderImpl. Any other provider fails
        // construction.
        this.lpsProvider = (LPSProviderImpl) LpsProvider.getLpsProvider();
        this.invalidUser = new UserImpl(new UserIDImpl(INVALID_USER_ID, INVALID_USER_LOGIN_NAME), lpsProvider);

        this.subIdToPresentitySetMap = new HashMap<String, Set<String>>();
        this.imSubHandler = new PsImEventSubscriptionHandler();
        this.presenceSubHandler = new PsPresenceEventSubscriptionHandler();
        logger.info("<init> done. dataGrid=" + this.dataGrid + ", lpsProvider=" + this.lpsProvider);
    }

    /**
     * Initialize the Map and create the eventing subscription for subscription operations.
     */
    public void start() {
        // If the monitor was never initialized, its total is 0 and isLocalUser answers false for
        // every user.
        clusterMonitor = PsConnectorClusterMonitor.getInstance();
        this.logger.info("start() local partitions are " + clusterMonitor.getLocalPartitions().toString() +
                         " out of total " + clusterMonitor.getTotalNumberOfPartitions());

        // Tracking is cleared so a restart begins with no known subscriptions.
        subIdToPresentitySetMap.clear();

        eventingService = EventingFactoryInternal.createEventingServiceInternal();
        // Blocks until the subscription on subscription operations succeeds or the thread is
        // interrupted.
        subscribeToPresenceImEventSubscription();

        logger.info("start() done");
    }

    /**
     * Setup eventing subscription to get all subscription operations of the PresenceIM family.
     */
    private void subscribeToPresenceImEventSubscription() {
        EventSubscriptionAttributes attr = EventingFactory.createEventSubscriptionAttributes(
            PsConnectorConstants.EVENT_FAMILY_EVENTING,
            PsConnectorConstants.EVENT_TYPE_SUB_OF_SUB);

        SubscriptionSelectionFilter filter = EventingFactory.createSubscriptionSelectionFilter();
        // Only subscription operations for the PresenceIM event family are delivered.
        filter.setFamily(PsConnectorConstants.EVENT_FAMILY);

        ((EventSubscriptionAttributesExtended) attr).setSubscriptionSelectionFilter(filter);
        subscribeToPresenceImEventSubscription(attr);
    }

    private void subscribeToPresenceImEventSubscription(EventSubscriptionAttributes attr) {
        // Fixed 5 second delay and unlimited retries. Only EventingException is retried; other
        // exceptions leave start().
        int delayMS = 5000;
        int count = 0;
        boolean done = false;

        while (!done) {
            try {
                String subId = eventingService.subscribeForSubscriptionOperations(attr);
                logger.info("subscribeToPresenceImEventSubscription() done, SubOfSubId = " + subId);
                done = true;
            } catch (EventingException e) {
                count++;
                logger.warn("subscribeToPresenceImEventSubscription() failed, retry in " + delayMS +
                            " msec, retry count " + count + ", " + e.getMessage());
                try {
                    Thread.sleep(delayMS);
                } catch (InterruptedException e1) {
                    logger.info("subscribeToPresenceImEventSubscription() caught InterruptedException, break", e1);
                    // Restores the interrupt flag and gives up. start() then carries on and logs
                    // done without this subscription.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        }
    }

    public boolean isLocalUser(LpsUser user) {
        // Answers false for null, for the sentinel and for users outside the local partitions.
        return (user != null)  &&  !invalidUser.equals(user)  &&  clusterMonitor.inLocalPartition(user.getName());
    }

    public void stop() {
        logger.info("stop()");

        // eventingService is null if start() never ran.
        if (eventingService != null) {
            eventingService.unsubscribeAll();
        }
        if (imSubHandler != null) {
            imSubHandler.unsubscribeAll();
        }
        if (presenceSubHandler != null) {
            presenceSubHandler.unsubscribeAll();
        }
        subIdToPresentitySetMap.clear();

        logger.info("stop() done");
    }


    // Create subscription
    /**
     * Subscribe for the given user.
     * Will ignore this request if the user is not local or if there are pre-existing similar subscription.
     *
     * @param userLoginName  login name of the local user
     * @param eventType event type for which to subscribe
     * @param subId  id of the eventing subscription
     */
    public void subscribeForUser(String userLoginName, PresenceAndImEventType eventType, String subId) {
        // A blank login name means the subscription's private data carries the presentity set.
        // Otherwise one user is subscribed.
        if (StringUtils.isBlank(userLoginName)) {
            subscribeBySubId(eventType, subId);
        } else {
            subscribeByLoginName(userLoginName, eventType, subId);
        }
    }

    /**
     * Extract the set of presentities and subscribe for each user in that set
     * @param eventType .changepresence or IM event type
     * @param subId  id of the aggregation or presence application eventing subscription
     */
    private void subscribeBySubId(PresenceAndImEventType eventType, String subId) {
        EventSubscription subscription = getEventSubscription(subId);
        // An unknown subId fails here, because getEventSubscription returns null.
        ArgAssert.assertNotNull(subscription, "subId");
        Set<String> presentities = getPresentities(subscription);
        // An empty presentity set, including one caused by missing private data, is rejected.
        if (presentities.isEmpty()) {
            throw new IllegalArgumentException("Illegal subscription - no presentities specified");
        }

        // A repeated subId is ignored, and only the first presentity set is recorded. The entry is
        // stored before subscribing, so unsubscribeBySubId finds it even if some users fail.
        if (subIdToPresentitySetMap.containsKey(subId)) {
            logger.warn("subscribeBySubId() ignoring this duplicate sub: " + subId + " for presentities: " + presentities);
        } else {
            subIdToPresentitySetMap.put(subId, presentities);
            subscribeForUsers(presentities, eventType, subId);
        }
    }

    /**
     * Given a user name, do the user look up, then subscribe the user
     * @param userLoginName  login name of the user
     * @param eventType  .changepresence or IM event type
     * @param subId  id of the aggregation or presence application eventing subscription
     */
    private void subscribeByLoginName(String userLoginName, PresenceAndImEventType eventType, String subId ) {
        // The subscription may be null if not found. subscribeForUser then fails its argument
        // check.
        EventSubscription subscription = getEventSubscription(subId);
        LpsUser user = getUser(userLoginName);
        if (!invalidUser.equals(user)) {
            subscribeForUser(user, eventType, subscription);
        } else {
            logger.warn("subscribeForUser() invalid user: " + userLoginName);
        }
    }

    /**
     * Extract the presentity set from the consumer private data, and return it. if none is found, return an empty set.
     * @param subscription  the eventing subscription from which to get the user presentity
     * @return  the presentity set from the subscription, or empty set
     */
    @SuppressWarnings("unchecked")
    private Set<String> getPresentities(EventSubscription subscription) {
        PsClientSubPrivateData privateData = (PsClientSubPrivateData)subscription.getConsumerPrivateData();
        // Missing private data yields an empty set. The stored value is cast to HashSet.
        return (privateData == null) ? new HashSet<String>() :
            (HashSet<String>)privateData.get("presentitiesKey");
    }

    /**
     * Extract the boolean subToFedUsers from the consumer private data, and return it. if not found, return false.
     * @param subscription  the eventing subscription from which to get the user presentity
     * @return  true or false for the 'subToFedUsers' extracted from private data of this subscription.
     */
    private boolean getSubToFedFlag(EventSubscription subscription) {
        PsClientSubPrivateData privateData = (PsClientSubPrivateData)subscription.getConsumerPrivateData();
        // The flag is read only when the key is present. A missing flag means external users are
        // skipped.
        if ((privateData != null)  &&  privateData.contains("subToFedKey")) {
            Boolean subToFed = (Boolean)privateData.get("subToFedKey");
            return subToFed.booleanValue();
        }
        return false;
    }


    /**
     * Returns the EventSubscription for the given subId.
     *
     * @param subId  Event subscription ID
     * @return  EventSubscription or null
     */
    private EventSubscription getEventSubscription(String subId) {
        ArgAssert.assertNotBlank(subId, "subId");

        SubscriptionSelectionFilter filter = EventingFactory.createSubscriptionSelectionFilter();
        filter.setSubscriptionId(subId);

        Set<EventSubscription> subs =
            EjbCommunicationManagerImpl.getInstance().getEventingSingletonService().querySubscriptions(filter);
        if ((subs == null)  ||  subs.isEmpty()) {
            logger.warn("getEventSubscription() failed to find EventSubscription with subId=" + subId);
            return null;
        }
        // If several subscriptions match, only the first one the iterator returns is used.
        return subs.iterator().next();
    }


    /**
     * For each of the users in the subscription's presentity set create an event subscription.
     *
     * @param presentities Set of presentities
     * @param eventType presence or IM event type to subscribe
     * @param subId  Subscription ID from the caller
     */
    private void subscribeForUsers(Set<String> presentities, PresenceAndImEventType eventType, String subId) {
        EventSubscription subscription = getEventSubscription(subId);
        boolean subIfExternalUser = getSubToFedFlag(subscription);
        logger.fine("subscribeForUsers() presentity set: " + presentities + ", subIfExternalUser: " + subIfExternalUser);
        for (String userLoginName : presentities) {
            LpsUser user = getUser(userLoginName);
            // getUser returns invalidUser if it fails
            if (!invalidUser.equals(user)) {
                // With the fed flag off, only users with an internal id are subscribed.
                if (!subIfExternalUser) { // do not subscribe to external users
                    if (!isInternal(user)) {
                        logger.fine("subscribeForUsers() ignore external user: " + userLoginName);
                    } else {
                        logger.fine("subscribeForUsers() user: " + userLoginName);
                        subscribeForUser(user, eventType, subscription);
                    }
                } else { // subToFedUsers = true
                    logger.fine("subscribeForUsers() user: " + userLoginName);
                    subscribeForUser(user, eventType, subscription);
                }
            } else {
                logger.warn("subscribeForUsers() invalid user: " + userLoginName);
            }
        }
    }

    /**
     * Subscribe for presence and IM event for the specified user.
     *
     * @param user  LpsUser
     * @param eventType  .changepresence or IM event type
     * @param subscription event subscription
     */
    public void subscribeForUser(LpsUser user, PresenceAndImEventType eventType, EventSubscription subscription) {
        ArgAssert.assertNotNull(user, "user");
        ArgAssert.assertNotNull(eventType, "eventType");
        ArgAssert.assertNotNull(subscription, "subId");
        // The sentinel is refused here too, since this method is public.
        ArgAssert.assertTrue(!invalidUser.equals(user), "invalid user");

        final String method = "subscribeForUser() ";
        if (logger.isFineEnabled()) {
            logger.fine(method + "Enter, user=" + user + ", eventType=" + eventType + ", eventSubscription=" + subscription);
        }

        // Subscribe only if the subscription targets this node, or else if the user is in a local partition.
        if (!shouldSubscribeForUser(user, subscription)) {
            logger.fine(method + "ignore non-local user or non-local subscription");
            return;
        }

        // Subscribe to Presence services
        logger.fine(method + "creating subscription to PresenceServices");
        // Only PRESENCE_UPDATED goes to the presence handler. Every other type, CHAT_ENDED
        // included, goes to the IM handler.
        if (isPresenceEvent(eventType)) {
            presenceSubHandler.subscribe(user, eventType, subscription);
        } else {
            imSubHandler.subscribe(user, eventType, subscription);
        }
    }

    private boolean shouldSubscribeForUser(LpsUser user, EventSubscription subscription) {
        EventFilter filter = subscription.getFilter();
        // Without a psc_node criterion, the partition of the user name decides. With one, only the
        // node whose AUS IP equals it subscribes, whatever the partition.
        if ((filter == null) || (filter.getCriterionMap() == null) ||
            StringUtils.isBlank(filter.getCriterionMap().get("psc_node"))) {
            return isLocalUser(user);
        }

        AusInstanceDAO ausInstanceDao = DMFactory.getInstance().getDataMgr(AusInstanceDAO.class);
        String subscriberPscNode = filter.getCriterionMap().get("psc_node");
        return subscriberPscNode.equals(ausInstanceDao.getMyIp());
    }

    private boolean isPresenceEvent(PresenceAndImEventType eventType) {
        return PresenceAndImEventType.PRESENCE_UPDATED.equals(eventType);
    }

    /**
     * Find the User by login name
     * @param userLoginName  the loginName of the LPS User
     * @return  LpsUser or invalidUser
     */
    private LpsUser getUser(String userLoginName) {
        try {
            return lpsProvider.getLpsUser(userLoginName);
        } catch (InvalidStatusException e) {
            // Only InvalidStatusException maps to the sentinel. Other exceptions propagate.
            return invalidUser;
        }
    }

    /// unsubscribe apis

    /**
     * Unsubscribe for the given user.
     * @param userLoginName  loginName of the user for whom to unsubscribe
     * @param eventType  event type for which to unsubscribe
     * @param subscriptionId  id of the eventing subscription
     */
    public void unsubscribeForUser(String userLoginName, PresenceAndImEventType eventType, String subscriptionId) {
        // Mirrors subscribeForUser: a blank login name means unsubscribe by the tracked presentity
        // set.
        if (StringUtils.isBlank(userLoginName)) {
            unsubscribeBySubId(eventType, subscriptionId);
        } else {
            unsubscribeByLoginName(userLoginName, eventType, subscriptionId);
        }
    }

    /**
     * Extract the presentity set from the subscription tracking map and unsubscribe the remaining users
     * @param eventType event type for which to unsubscribe
     * @param subscriptionId  id of the eventing subscription
     */
    private void unsubscribeBySubId(PresenceAndImEventType eventType, String subscriptionId) {
        // Removed before unsubscribing, so a second unsubscribe for the same id, or one for an
        // unknown id, throws.
        Set<String> presentities = subIdToPresentitySetMap.remove(subscriptionId);
        if (CollectionUtils.isEmpty(presentities)) {
            throw new IllegalArgumentException("Illegal subscription - no presentities specified");
        }
        unsubscribeForUsers(presentities, eventType, subscriptionId);
    }

    /**
     * Given a user name, do the user look up, then unsubscribe the user
     * @param userLoginName  login name of the user
     * @param eventType  .changepresence or IM event type
     * @param subId  id of the aggregation or presence application eventing subscription
     */
    private void unsubscribeByLoginName(String userLoginName, PresenceAndImEventType eventType, String subId ) {
        // Unlike subscribing, no eventing subscription lookup is needed.
        LpsUser user = getUser(userLoginName);
        if (!invalidUser.equals(user)) {
            unsubscribeForUser(user, eventType, subId);
        } else {
            logger.warn("unsubscribeForUser() invalid user: " + userLoginName);
        }
    }


    private void unsubscribeForUsers(Set<String> presentities, PresenceAndImEventType eventType, String subId) {
        logger.fine("unsubscribeForUsers() presentity set: " + presentities);
        for (String userLoginName : presentities) {
            LpsUser user = getUser(userLoginName);
            if (! invalidUser.equals(user)) {
                logger.fine("unsubscribeForUsers() user: " + userLoginName);
                unsubscribeForUser(user, eventType, subId);
            } else {
                logger.warn("unsubscribeForUsers() invalid user: " + userLoginName);
            }
        }
    }

    /**
     * Unsubscribe for presence and IM event for the specified user
     * and for the specified subscription.
     * @param user  LPSUser We're interested in.
     * @param eventType  The type of event we're interested in.
     * @param subscriptionId  The subscription ID used to listen for data events (eg, IM, Presence).
     */
    public void unsubscribeForUser(LpsUser user, PresenceAndImEventType eventType, String subscriptionId) {
        ArgAssert.assertNotNull(user, "user");
        ArgAssert.assertNotNull(eventType, "eventType");
        ArgAssert.assertNotBlank(subscriptionId, "subscriptionId");
        ArgAssert.assertTrue(!invalidUser.equals(user), "invalid user");

        final String method = "unsubscribeForUser() ";
        logger.fine(method + "Enter, user=" + user + ", eventType=" + eventType + ", subId=" + subscriptionId);

        // Routed the same way as subscribe, so each handler sees both halves of its subscriptions.
        if (isPresenceEvent(eventType)) {
            presenceSubHandler.unsubscribe(user, eventType, subscriptionId);
        } else {
            imSubHandler.unsubscribe(user, eventType, subscriptionId);
        }
    }

    /// information apis

    public ListMultimap<PsEventSubscription, String> getAllSubscriptions() {
        ListMultimap<PsEventSubscription, String> imSubs = imSubHandler.getAllSubscriptions();
        ListMultimap<PsEventSubscription, String> presenceSubs = presenceSubHandler.getAllSubscriptions();
        // Presence entries are appended to the map returned by the IM handler.
        imSubs.putAll(presenceSubs);
        return imSubs;
    }

    public ListMultimap<PsEventSubscription, String> getAllSubscriptions(String userLoginName) {
        ListMultimap<PsEventSubscription, String> result = ArrayListMultimap.create();
        ListMultimap<PsEventSubscription, String> allSubs = getAllSubscriptions();
        LpsUser user = getUser(userLoginName);

        for (Map.Entry<PsEventSubscription, String> entry : allSubs.entries()) {
            // Matching is left to each subscription's matchUser, including when the lookup
            // returned the sentinel.
            if (entry.getKey().matchUser(user)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public ListMultimap<PsEventSubscription, String> getAllSubscriptions(String userLoginName, PresenceAndImEventType eventType) {
        ListMultimap<PsEventSubscription, String> result = ArrayListMultimap.create();
        ListMultimap<PsEventSubscription, String> allSubs = getAllSubscriptions();
        LpsUser user = getUser(userLoginName);

        for (Map.Entry<PsEventSubscription, String> entry : allSubs.entries()) {
            if (entry.getKey().matchUserAndType(user, eventType)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public List<String> getAllSubscriptions(PsImEventSubscription sub) {
        // Guava returns an empty list, not null, for an absent key.
        return getAllSubscriptions().get(sub);
    }

    public List<String> getCoreImSubInfo() {
        return imSubHandler.getCoreSubInfo();
    }

    public List<String> getCorePresenceSubInfo() {
        return presenceSubHandler.getCoreSubInfo();
    }

    // ---------------------------------------------------
    //     private methods
    // ---------------------------------------------------

    private boolean isInternal(LpsUser user) {
        // A user counts as internal only when its id is a UserIDImpl. The cast requires the user
        // to be a UserImpl.
        return ((UserImpl) user).getId() instanceof UserIDImpl;
    }

}
