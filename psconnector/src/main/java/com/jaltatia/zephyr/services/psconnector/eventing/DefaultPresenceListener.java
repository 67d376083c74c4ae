/*
 * Converts presence subscription callbacks into PRESENCE_UPDATED events. presenceChanged parses
 * the presence document for the person activity and publishes that state together with the raw
 * document. statusChanged publishes state UNKNOWN with no document when a subscription becomes
 * UNSUBSCRIBED, BLOCKED or EXPIRED. Both paths go through publishPresenceEvent, which builds
 * metadata aimed at the presentity, adds the watcher and node address as extra values, and
 * serializes the event with Gson. Failures in presenceChanged are caught and logged; statusChanged
 * has no such guard.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.consumer.PresenceDocumentParser;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.collaboration.eventing.EventMetaData;
import com.jaltatia.collaboration.eventing.EventProducer;
import com.jaltatia.collaboration.eventing.EventingFactory;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.collaboration.psclient.message.PresencePersonState;
import com.jaltatia.collaboration.psclient.message.PresenceUpdatedEvent;
import com.jaltatia.collaboration.psclient.message.UserAddressType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.services.psconnector.PsConnectorConstants;
import com.google.gson.Gson;

class DefaultPresenceListener implements PresenceListener {
    private static final Logger LOGGER = Logger.getLogger(DefaultPresenceListener.class);
    private final String serviceName;
    private final String serviceVersion;
    /**
     * Added to every event's metadata under "psc_node".
     */
    private final String nodeIp;
    private final Gson gson;

    public DefaultPresenceListener(String serviceName, String serviceVersion, String nodeIp){
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.nodeIp = nodeIp;
        this.gson = new Gson();
    }

    /**
* Called when the presence status of a Presentity we're watching changes... Parses out the
* PresenceChanged from the presence body
*
* @param subs
* @param presentityID
* @param presenceBody
*/
    @Override
    public void presenceChanged(Subscription subs, Presentity presentityID, String presenceBody) {
        String method = "presenceChanged() ";
        LOGGER.fine(method + "sub: " + subs + ", presentityID: " + presentityID + ", presenceChanged:\n" + presenceBody);
        try {
            // Any exception thrown here, by the activity lookup, by PresencePersonState.fromValue
            // or by publishing, lands in the catch below.
            PresenceDocumentParser p = new PresenceDocumentParser(presenceBody);
            String presenceChanged = p.getPersonActivity();
            String correlationId = getCorrelationId(subs);
            // publish presence updated event
            publishPresenceEvent(presentityID.getName(), subs.getWatcherID().getName(), PresencePersonState.fromValue(presenceChanged), presenceBody, correlationId);
            LOGGER.fine(method + "done. sub: " + subs + ", p=" + presentityID + ", w=" + subs.getWatcherID() + ", presenceChanged:" + presenceChanged + ", correlationId: " + correlationId);
        } catch (Exception e) {
            // The whole document is logged with the exception. Nothing is published and nothing is
            // rethrown, so the callback returns normally.
            LOGGER.error(method + " failed to parse presence doc " + presenceBody, e);
        }
    }

    /**
     * The watcher reaches consumers only through the metadata, not the event body. presenceDoc is
     * null when called from statusChanged, and Gson by default then leaves the document field out
     * of the JSON.
     */
    private void publishPresenceEvent(String presentity, String watcher, PresencePersonState personState, String presenceDoc, String correlationId) {
        EventMetaData metaData = createEventMetaData(presentity, watcher, correlationId);
        PresenceUpdatedEvent event = new PresenceUpdatedEvent();
        event.setPresentity(presentity);
        event.setPresentityAddressType(UserAddressType.LOGIN_NAME.toString());
        event.setState(personState);
        event.setPidf(presenceDoc);
        String eventStr = gson.toJson(event);
        LOGGER.fine("publishPresenceEvent() eventStr=" + eventStr);

        EventProducer publisher = EventingFactory.createEventProducer(PsConnectorConstants.EVENT_FAMILY, PresenceAndImEventType.PRESENCE_UPDATED.name(), metaData, eventStr, PsConnectorConstants.EVENT_VERSION);
        publisher.publish();
    }

    /**
     *
     * @param presentity
     * @param watcher
     * @param correlationId
     * @return EventMetaData for PresenceAndImEventType
     */
    private EventMetaData createEventMetaData(String presentity, String watcher, String correlationId) {
        EventMetaData metaData = EventingFactory.createEventMetaData();
        // The metadata user is the presentity, so subscribers filter on whose presence changed,
        // not on who is watching.
        metaData.setUser(presentity); // filter on the presentity
        metaData.setProducerName(serviceName);
        metaData.setProducerVersion(serviceVersion);
        // special case - store watcher in the metadata
        metaData.addValue("watcher", watcher);
        // Every event carries this node's address under "psc_node".
        metaData.addValue("psc_node", nodeIp);
        // getCorrelationId returns null, so this branch is skipped and no correlation id is set on
        // presence events.
        if (correlationId != null) {
            metaData.setCorrelationId(correlationId);
        }
        return metaData;
    }

    /**
     * @param subs
     * @return always null; no correlation id is tracked
     */
    public String getCorrelationId(Subscription subs) {
        // Because of this null, both presenceChanged and statusChanged publish events with no
        // correlation id.
        return null;
    }

/**
* Called when the status of our subscription to a presentity changes... only parse out the
* UNSUBSCRIBED, BLOCKED and EXPIRED states
*
* @param subs
* @param statusChange
* @param statusText
*/
    @Override
    public void statusChanged(Subscription subs, Subscription.Status statusChange, String statusText) {
        LOGGER.fine("statusChanged() sub: " + subs + ", statusChanged: " + statusChange + ", reason:" + statusText + ", last presence state=" + subs.getPresence());
        // Only these three states publish an event: UNKNOWN with a null document, taken from the
        // presentity and watcher names of the subscription. Every other status is only logged.
        switch (statusChange) {
            case UNSUBSCRIBED:
            case BLOCKED:
            case EXPIRED:
                String correlationId = getCorrelationId(subs);
                LOGGER.fine("statusChanged() publishing 'unknown' for correlationId: " + correlationId);
                publishPresenceEvent(subs.getPresentityID().getName(), subs.getWatcherID().getName(), PresencePersonState.UNKNOWN, null, correlationId);
                break;
            default:
                // ignore
                break;
        }
    }

}
