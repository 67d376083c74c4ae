/*
 * Receives eventing-platform events as a stateless EJB and handles two kinds of them. Expiring
 * subscriptions are renewed through the internal eventing service. Subscription-of-subscription
 * notifications are parsed from JSON into a user login name, an operation and one or more
 * presence/IM event types. For subscribe and initialize, the stored subscription must pass
 * authorization before it is registered per event type with the shared
 * PsConnectorSubscriptionManager singleton; unsubscribe removes entries without that check. The
 * outcome is then published back as a JSON SubscriptionStatus event: Failure/UnAuthorized on
 * rejection, Success after the manager has been updated.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.collaboration.eventing.Event;
import com.jaltatia.collaboration.eventing.EventListener;
import com.jaltatia.collaboration.eventing.EventMetaData;
import com.jaltatia.collaboration.eventing.EventProducer;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.eventing.EventingFactory;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.collaboration.eventing.internal.EventingFactoryInternal;
import com.jaltatia.collaboration.eventing.internal.EventingServiceInternal;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.services.psconnector.PsConnectorConstants;
import com.jaltatia.zephyr.services.psconnector.ServiceAuthorizer;
import com.jaltatia.zephyr.services.psconnector.message.SubOperationNotification;
import com.jaltatia.zephyr.services.psconnector.message.SubscriptionStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.Stateless;

import org.apache.commons.lang3.StringUtils;

@Stateless
public class PsEventSubscriptionListener implements EventListener {
    private static final String SUB_OPERATION_SUBSCRIBE = "subscribe";
    private static final String SUB_OPERATION_UNSUBSCRIBE = "unsubscribe";
    private static final String SUB_OPERATION_INITIALIZE = "initialize";

    private static final String SUB_STATUS_FAILURE = "Failure";
    private static final String SUB_STATUS_REASON_UNAUTHORIZED = "UnAuthorized";

    private static final String SUB_STATUS_SUCCESS = "Success";
    private static final String SUB_STATUS_REASON_SUCCESS = "Success";

    private static final String SUB_OF_SUB_EVENT_FAMILY = "Eventing";
    private static final String SUB_OF_SUB_EVENT_TYPE = "SUBSCRIPTION_STATUS";
    private static final String SUB_OF_SUB_EVENT_VERSION = "1.0";

    private static final Logger LOGGER = Logger.getLogger(PsEventSubscriptionListener.class);
    private final EventingServiceInternal eventingService;
    /**
     * Static, so one counter is shared by every bean instance the container creates; its value
     * only shows up in fine-level log output.
     */
    private static AtomicLong eventCounter = new AtomicLong(0L); // for debug

    public PsEventSubscriptionListener() {
        LOGGER.fine("<init>");
        // Any construction failure is logged first and then rethrown unchanged, so the container
        // still sees it; Java's precise rethrow allows throwing the caught Throwable here without
        // declaring it.
        try {
            eventingService = EventingFactoryInternal.createEventingServiceInternal();
            LOGGER.fine("<init> done");
        } catch (Throwable t) {
            LOGGER.error("<init> throwable", t);
            throw t;
        }
    }

    @Override
    public void eventReceived(Event event) {
        final String method = "eventReceived() ";
        // The counter is incremented before the log-level check, so it counts every event even
        // when fine logging is off.
        long localEventCounter = eventCounter.incrementAndGet();
        if (LOGGER.isFineEnabled()) {
            LOGGER.fine(method + event + " payload=" + event.getPayload() + ", this: " + this
                    + ", <numEvents: " + localEventCounter + ">");
        }
        final String eventType = event.getType();
        // Event types are compared ignoring case, so a type string that differs from the constant
        // only in letter case still takes this branch.
        if (PsConnectorConstants.EVENT_TYPE_SUBSCRIPTION_EXPIRING.equalsIgnoreCase(eventType)) {
            // With no eventing service the subscription cannot be renewed; the event is only
            // logged and the subscription is left to expire.
            if (eventingService == null) {
                LOGGER.error(method + event + " is expiring, cannot renew as eventingService is null");
            } else {
                LOGGER.info(method + event + " is expiring, renew automatically");
                // Renewal uses the subscription id carried by the expiring event itself.
                eventingService.renewSubscription(event.getSubscriptionId());
            }
        } else if (PsConnectorConstants.EVENT_TYPE_SUB_OF_SUB.equalsIgnoreCase(eventType)) {
            handleSubOfSubEventReceived(event);
        } else {
            LOGGER.info(method + " is not handled");
        }
    }

    private void handleSubOfSubEventReceived(Event event) {
        final String method = "handleSubOfSubEventReceived() ";
        SubOperationNotification subscription = new Gson().fromJson(event.getPayload(),
                SubOperationNotification.class);
        // A notification from another family is dropped silently: no status event is published,
        // neither success nor failure.
        if (!PsConnectorConstants.EVENT_FAMILY.equals(subscription.getFamily())) {
            LOGGER.info(method + "event family " + subscription.getFamily() + " is not handled");
            return;
        }
        String operation = subscription.getOperation();
        if (!isSupportedOperation(operation)) {
            LOGGER.info(method + " ignore unsupported operation " + operation);
            return;
        }
        String subId = subscription.getSubscriptionId();
        final String userHandle = subscription.getUser().getHandle();
        final String userDomain = subscription.getUser().getDomain();
        final String userLoginName = !StringUtils.isBlank(userHandle) && !StringUtils.isBlank(userDomain) ? userHandle + "@"
                + userDomain : "";
        // A blank event type in the notification expands to two types, so one notification can
        // register two entries with the manager.
        final List<PresenceAndImEventType> eventTypes = getEventsMatchesType(subscription.getEventType());
        PsConnectorSubscriptionManager subMgr = PsConnectorSubscriptionManager.getInstance();
        // Authorization is repeated for each event type with the same subscription id. A rejection
        // returns at once, so exactly one Failure status is published and no Success follows.
        for (PresenceAndImEventType eventType : eventTypes) {
            if (SUB_OPERATION_INITIALIZE.equals(operation) || SUB_OPERATION_SUBSCRIBE.equals(operation)) {
                EventSubscription eventSubscription = getEventSubscription(subId);
                if (!ServiceAuthorizer.isAuthorizedSubscription(eventSubscription)) {
                    LOGGER.warn(method + " unauthorized subscription " + eventSubscription);
                    rejectSubscription(subId);
                    return;
                }
                subMgr.subscribeForUser(userLoginName, eventType, subId);
            } else if (SUB_OPERATION_UNSUBSCRIBE.equals(operation)) {
                subMgr.unsubscribeForUser(userLoginName, eventType, subId);
            }
        }
        // Reached for every supported operation that was not rejected, unsubscribe included, and
        // only after the manager calls for all event types have finished.
        acceptSubscription(subId);
        LOGGER.finer(method + " done");
    }

    private boolean isSupportedOperation(String operation) {
        return SUB_OPERATION_INITIALIZE.equals(operation) || SUB_OPERATION_SUBSCRIBE.equals(operation)
                || SUB_OPERATION_UNSUBSCRIBE.equals(operation);
    }

    /**
     * Returns a new mutable list with exactly one entry, or two when the requested type is blank.
     */
    private List<PresenceAndImEventType> getEventsMatchesType(String eventType) {
        List<PresenceAndImEventType> eventTypes = new ArrayList<>();
        if (StringUtils.isBlank(eventType)) {
            eventTypes.add(PresenceAndImEventType.PRESENCE_UPDATED);
            eventTypes.add(PresenceAndImEventType.CHAT_STARTED_TARGET);
        } else {
            eventTypes.add(PresenceAndImEventType.fromValue(eventType));
        }
        return eventTypes;
    }

    /**
     * Looks the subscription up by id through the eventing singleton service and uses only the
     * first element of the returned set. It returns null when nothing is found, and the caller
     * passes that null on to the authorizer.
     */
    private EventSubscription getEventSubscription(String subId) {
        SubscriptionSelectionFilter filter = EventingFactory.createSubscriptionSelectionFilter();
        filter.setSubscriptionId(subId);
        Set<EventSubscription> subs = EjbCommunicationManagerImpl.getInstance().getEventingSingletonService()
                .querySubscriptions(filter);
        if (subs != null && !subs.isEmpty()) {
            return subs.iterator().next();
        } else {
            LOGGER.warn("getEventSubscription() failed to find EventSubscription with subId=" + subId);
            return null;
        }
    }

    private void rejectSubscription(String subId) {
        SubscriptionStatus status = new SubscriptionStatus();
        status.setReason(SUB_STATUS_REASON_UNAUTHORIZED);
        status.setStatus(SUB_STATUS_FAILURE);
        status.setSubscriptionId(subId);
        publishSubOfSubStatus(status);
    }

    private void acceptSubscription(String subId) {
        SubscriptionStatus status = new SubscriptionStatus();
        status.setReason(SUB_STATUS_REASON_SUCCESS);
        status.setStatus(SUB_STATUS_SUCCESS);
        status.setSubscriptionId(subId);
        publishSubOfSubStatus(status);
    }

    /**
     * The status is serialized to JSON and published under family Eventing, type
     * SUBSCRIPTION_STATUS, version 1.0. The producer name and version are taken from this
     * service's descriptor.
     */
    private void publishSubOfSubStatus(SubscriptionStatus status) {
        EventMetaData metaData = EventingFactory.createEventMetaData();
        final ServiceDescriptor serviceDescriptor = ServiceUtil.getServiceDescriptor();
        metaData.setProducerName(serviceDescriptor.getName());
        metaData.setProducerVersion(serviceDescriptor.getVersion());
        LOGGER.fine("publishSubOfSubStatus() status: " + status);
        EventProducer publisher = EventingFactory.createEventProducer(SUB_OF_SUB_EVENT_FAMILY, SUB_OF_SUB_EVENT_TYPE,
                metaData, new Gson().toJson(status), SUB_OF_SUB_EVENT_VERSION);
        publisher.publish();
    }

    /**
     * The EJB lifecycle callbacks only log; all setup is done in the constructor.
     */
    public void ejbCreate() {
        LOGGER.fine("ejbCreate()");
    }

    public void ejbRemove() {
        LOGGER.fine("ejbRemove()");
    }
}
