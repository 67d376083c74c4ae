/*
 * Turns instant-message callbacks into published events, one per callback except errors, which are
 * only logged. A concurrent map of thread ids records which conversations have been seen. The
 * first message on an unrecorded thread is published as CHAT_STARTED_TARGET and later ones as
 * IM_RECEIVED. onImGone drops the thread id, so a further message on that thread starts a chat
 * again. Every event is an IMReceivedEvent serialized to JSON with Gson, with metadata aimed at
 * the session owner and correlated by thread id.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.collaboration.eventing.EventMetaData;
import com.jaltatia.collaboration.eventing.EventProducer;
import com.jaltatia.collaboration.eventing.EventingFactory;
import com.jaltatia.collaboration.psclient.message.IMReceivedEvent;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.collaboration.psclient.message.UserAddressType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.dataobject.constants.MessageType;
import com.jaltatia.zephyr.services.psconnector.PsConnectorConstants;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DefaultImListenerImpl implements ImListener {
    private final static Logger LOGGER = Logger.getLogger(DefaultImListenerImpl.class);
    private final String serviceName;
    private final String serviceVersion;
    private final Gson gson;
    /**
     * Keyed by thread id. Only isExistingSession adds entries, on a thread's first message, and
     * only onImGone removes them; typing and pause callbacks leave the map untouched.
     */
    private final Map<String, ImSession> existingConversations;

    /**
     * Constructor
     * @param serviceName
     * @param serviceVersion 
     */
    public DefaultImListenerImpl(String serviceName, String serviceVersion){
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.gson = new Gson();
        this.existingConversations = new ConcurrentHashMap<>();
    }

    /**
     * Check if a conversation is already a part of the map.
     * The logic is "if not already in the list put it".
     * @param imSession
     * @return true if an exiting conversation
     */
    private boolean isExistingSession(ImSession imSession){
        // Records on the first call, so the first message per thread id yields false and any later
        // one yields true until removal. Example: thread "t1" first message gives false and
        // CHAT_STARTED_TARGET; the second gives true and IM_RECEIVED.
        if (existingConversations.containsKey(imSession.getThreadId())) {
            return true;
        } else {
            existingConversations.put(imSession.getThreadId(), imSession);
            return false;
        }
    }

    /**
     * @return EventMetaData for PresenceAndImEventType
     */
    private EventMetaData createEventMetaData(String to, String threadId) {
        EventMetaData filterData = EventingFactory.createEventMetaData();
        // The thread id is both the correlation id and the "threadId" value, which lets consumers
        // group all events of one conversation.
        filterData.setCorrelationId(threadId);
        // The metadata user is the recipient (the session owner), not the sender.
        filterData.setUser(to);
        filterData.setProducerName(serviceName);
        filterData.setProducerVersion(serviceVersion);
        filterData.addValue("threadId", threadId);
        return filterData;
    }

    /**
     * Shared by all publishing callbacks; typing, pause and chat-end pass a null message, which
     * Gson by default leaves out of the JSON payload.
     */
    private void publishImEvent(PresenceAndImEventType eventType, ImSession session, String from, String msg, MessageType msgType) {
        EventMetaData filterData = createEventMetaData(session.getOwner(), session.getThreadId());
        IMReceivedEvent event = new IMReceivedEvent();
        event.setSenderAddress(from);
        event.setSenderAddressType(UserAddressType.LOGIN_NAME.toString());
        event.setRecipientAddress(session.getOwner());
        event.setRecipientAddressType(UserAddressType.LOGIN_NAME.toString());
        event.setThreadId(session.getThreadId());
        event.setMessage(msg);
        event.setType(msgType.name());
        // The event type name comes from the enum constant; family and version come from shared
        // constants.
        EventProducer publisher = EventingFactory.createEventProducer(PsConnectorConstants.EVENT_FAMILY, eventType.name(), filterData, gson.toJson(event), PsConnectorConstants.EVENT_VERSION);
        publisher.publish();
    }

    /**
     * Called when IM arrives...
     *
     * @param imSession
     * @param from
     * @param message
     */
    @Override
    public void onImReceived(ImSession imSession, String from, String message) {
        LOGGER.fine("onImReceived() from " + from + ", session=" + imSession + ", message=" + message);
        if (isExistingSession(imSession)) {
            publishImEvent(PresenceAndImEventType.IM_RECEIVED, imSession, from, message, MessageType.CHAT);
        } else {
            publishImEvent(PresenceAndImEventType.CHAT_STARTED_TARGET, imSession, from, message, MessageType.CHAT);
        }
    }


    @Override
    public void onImErrorReceived(ImSession imSession, String from, String message, MessageType msgType) {
        // Errors are only logged: nothing is published and the conversation map is unchanged.
        LOGGER.info("onImErrorReceived() from " + from + ", session=" + imSession + ", message=" + message);
    }

    @Override
    public void onImComposing(ImSession session, String from) {
        LOGGER.fine("onImComposing() " + from + " is typing... chat " + session);
        // Because typing does not record the thread, a thread that has only seen typing still gets
        // CHAT_STARTED_TARGET on its first message.
        publishImEvent(PresenceAndImEventType.IM_USER_TYPING, session, from, null, MessageType.CHAT);
    }

    @Override
    public void onImPause(ImSession session, String from) {
        LOGGER.fine("onImPause() " + from + " stopped typing. chat " + session);
        publishImEvent(PresenceAndImEventType.IM_USER_PAUSED, session, from, null, MessageType.CHAT);
    }

    @Override
    public void onImGone(ImSession session, String from) {
        LOGGER.fine("onImGone() " + from + " has left the chat session " + session);
        synchronized(this) 
        {
            // Removed before publishing CHAT_ENDED, so the next message with this thread id is
            // published as CHAT_STARTED_TARGET again.
            existingConversations.remove(session.getThreadId());
        }       
        publishImEvent(PresenceAndImEventType.CHAT_ENDED, session, from, null, MessageType.CHAT);
    }

}
