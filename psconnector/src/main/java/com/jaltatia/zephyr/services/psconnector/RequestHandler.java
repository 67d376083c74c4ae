/*
 * Turns a UTF-8 JSON request received over the collaboration bus into a JSON response string for
 * presence and instant-message operations. The public processRequest decodes the bytes and
 * deserializes them with Gson, then builds a response that echoes the request's routing fields. It
 * then validates the request, checks it against ServiceAuthorizer and dispatches on action and
 * type. The dispatch goes to get presence, set presence, send IM, forward IM or broadcast.
 * Failures become a status code and message on that response, which is serialized in place of a
 * thrown exception. The Gson instance and LpsProvider are shared by all calls on one handler.
 */
package com.jaltatia.zephyr.services.psconnector;

import static com.jaltatia.collaboration.psclient.PsClientMessageAction.GET;
import static com.jaltatia.collaboration.psclient.PsClientMessageAction.SET;
import static com.jaltatia.commons.lang.ArgAssert.assertNotEmpty;
import static com.jaltatia.commons.lang.ArgAssert.assertNotNull;

import com.jaltatia.apas.lps.api.Activity;
import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.PresenceDocumentParser;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse.ResultCode;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.PresenceDocumentBuilder;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.collaboration.bus.CollaborationBusMessageHeader;
import com.jaltatia.collaboration.psclient.PsClientMessageAction;
import com.jaltatia.collaboration.psclient.PsClientMessageType;
import com.jaltatia.collaboration.psclient.UnAuthorizedException;
import com.jaltatia.collaboration.psclient.message.InstantMessage;
import com.jaltatia.collaboration.psclient.message.PresencePersonState;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.space.BroadcastMessageEntry;
import com.jaltatia.zephyr.services.psconnector.message.PsConnectorRequest;
import com.jaltatia.zephyr.services.psconnector.message.PsConnectorResponse;
import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.JDOMException;

final class RequestHandler {
    
    private final static Logger LOGGER = Logger.getLogger(RequestHandler.class);
    /**
     * Shared by serialize and deserialize; the IM and forward handlers parse their message content
     * with their own Gson instances.
     */
    private final Gson gson = new Gson();
    /**
     * Fetched once per handler and used to resolve user URIs, convert names to presence handles
     * and look up forwarded-message originators.
     */
    private final LpsProvider lpsProvider = LpsProvider.getLpsProvider();

    public RequestHandler() {
    }

    /**
     * An absent or zero-length payload never reaches JSON parsing; it gets a BAD_REQUEST error
     * response with no seqId, to or from, because there is no request to copy them from.
     */
    public String processRequest(CollaborationBusMessageHeader messageHeader, byte[] request) {
        if (request == null || request.length == 0) {
            return serialize(createErrorResponse(PsConnectorConstants.BAD_REQUEST, PsConnectorConstants.NULL_REQUEST));
        }
        // The charset is given explicitly so decoding does not depend on the platform default.
        String jsonRequestString = new String(request, Charsets.UTF_8);
        return processRequest(messageHeader, jsonRequestString);
    }

    private String processRequest(CollaborationBusMessageHeader messageHeader, String json) {
        
        LOGGER.fine("processRequest() from Service = " + messageHeader.getSenderService() + " Version= " + messageHeader.getSenderServiceVersion() + ", msg=" + json);
        
        // Created before the try so the catch blocks have a response to fill in if deserialize
        // throws; in that case no routing fields are set.
        PsConnectorResponse response = new PsConnectorResponse();

        try {
            // Malformed JSON throws Gson's JsonSyntaxException, which is not an
            // IllegalArgumentException, so it falls to the generic catch and yields REQUEST_FAILED
            // rather than BAD_REQUEST.
            PsConnectorRequest request = deserialize(json);
            // The echo response is built before validation so that validation and authorization
            // failures still return the caller's seqId, to, from, action and type.
            response = createResponse(request);
            validate(request);

            // Runs after validate, so from is known to be non-empty when it is used as the calling
            // user.
            authorizeRequest(messageHeader, request);

            handleRequest(request, response);

        } catch (IllegalArgumentException e) {
            LOGGER.error("processRequest(): IllegalArgumentException handling request " + json, e);
            response.setStatus(PsConnectorConstants.BAD_REQUEST);
            response.setContent("IllegalArgumentException:" + e.getMessage());
        } catch (UnAuthorizedException e) {
            LOGGER.error("processRequest(): UnAuthorized request " + json, e);
            response.setStatus(PsConnectorConstants.USER_NOT_AUTHORIZED);
            response.setContent("UnAuthorizedException:" + e.getMessage());
        } catch (Exception e) {
            LOGGER.error("processRequest(): Exception handling request " + json, e);
            response.setStatus(PsConnectorConstants.REQUEST_FAILED);
            response.setContent("Exception: " + e.getMessage());
        }

        String result = serialize(response);
        LOGGER.fine("processRequest() response=" + result);
        return result;
    }

    /**
     * Status and content are left unset here; handleRequest or a catch block in processRequest
     * sets them later.
     */
    private PsConnectorResponse createResponse(PsConnectorRequest request) {
        PsConnectorResponse response = new PsConnectorResponse();
        if (request == null) {
            return response;
        }
        response.setSeqId(request.getSeqId());
        response.setTo(request.getTo());
        response.setFrom(request.getFrom());
        response.setAction(request.getAction());
        response.setType(request.getType());
        return response;
    }

    private PsConnectorResponse createErrorResponse(int status, String errorMsg) {
        PsConnectorResponse response = new PsConnectorResponse();
        response.setStatus(status);
        response.setContent(errorMsg);
        return response;
    }

    /**
     * Enforces these rules, with action and type compared case-insensitively: to is required for
     * GET and for IM send or forward, from is always required, and content is required for any SET
     * action. Type must be PRESENCE or IM. The action itself is not checked, so a request with a
     * supported type and an unrecognised action passes and is left to handleRequest.
     */
    void validate(PsConnectorRequest request) {
        assertNotNull(request, "PsConnectorRequest");
        
        if (GET.name().equalsIgnoreCase(request.getAction()) || isSendImRequest(request) || isForwardMessageRequest(request)) {
            assertNotEmpty(request.getTo(), PsConnectorConstants.INVALID_TO);
        }
        
        assertNotEmpty(request.getFrom(), PsConnectorConstants.INVALID_FROM);
        
        if (SET.name().equalsIgnoreCase(request.getAction()) ) {
            assertNotEmpty(request.getContent(), PsConnectorConstants.INVALID_CONTENT);
        }
        
        if (!isSupportedMessage(request.getType())) {
            throw new IllegalArgumentException(PsConnectorConstants.NOT_SUPPORTED_MESSAGE_TYPE + request.getType());
        }
    }

    private boolean isSupportedMessage(String type) {
        return PsClientMessageType.PRESENCE.name().equalsIgnoreCase(type) ||
                PsClientMessageType.IM.name().equalsIgnoreCase(type);
    }

    /**
     * The calling user's service profile must cover the sending service and its version. Forward
     * requests also need the user's forwarding permission, so a plain send and a forward from the
     * same user can be authorized differently.
     */
    private void authorizeRequest(CollaborationBusMessageHeader messageHeader, PsConnectorRequest request)
            throws UnAuthorizedException {
        
        String callingUser = request.getFrom();
        String callingApp = messageHeader.getSenderService();
        String callingAppVersion = messageHeader.getSenderServiceVersion();
        
        if (!ServiceAuthorizer.matchesServiceProfile(callingUser, callingApp, callingAppVersion)) {
            throw new UnAuthorizedException("calling user " + callingUser + " does not have "
                    + callingApp + " " + callingAppVersion + " in service profile");
        }

        if (isForwardMessageRequest(request)) {
            if (!ServiceAuthorizer.isForwardMsgAllowed(callingUser)) {
                throw new UnAuthorizedException("forwardMessage request, however forwarding user " + callingUser + " is not allowed to forward message.");
            }
        }
    }

    /**
     * Runs at most one branch; if none matches, for example GET with type IM, status stays
     * REQUEST_FAILED and content is left empty. Only the listed checked exceptions and
     * JsonSyntaxException are turned into content here; other unchecked exceptions propagate to
     * processRequest.
     */
    private void handleRequest(PsConnectorRequest request, PsConnectorResponse response) {
        LOGGER.fine("handleRequest() " + request);
        
        Integer status = PsConnectorConstants.REQUEST_FAILED;
        try {
            if (isGetPresenceRequest(request)) {
                status = handleGetPresence(request, response);
            }
            else if (isSetPresenceRequest(request)) {
                status = handleSetPresence(request);
            }
            else if (isSendImRequest(request)) {
                status = handleSendIm(request);
            }
            else if (isForwardMessageRequest(request)) {
                status = handleForwardMessage(request);
            }
            else if (isBroadcastImMessageRequest(request)) {
                status = handleBroadcastImMessage(request);
            }
        } catch (InvalidIdentityException e) {
            LOGGER.error("handleRequest(): Invalid Identity " + request, e);
            response.setContent(PsConnectorConstants.INVALID_IDENTITY);
            status = PsConnectorConstants.USER_NOT_FOUND;
        } catch (InvalidStatusException e) {
            LOGGER.error("handleRequest(): Invalid Status " + request, e);
            response.setContent("InvalidStatusException: " + e.getMessage());
            status = PsConnectorConstants.REQUEST_FAILED;
        } catch (ServiceException e) {
            LOGGER.error("handleRequest(): Service Exception " + request, e);
            response.setContent("ServiceException: " + e.getMessage());
            status = PsConnectorConstants.REQUEST_FAILED;
        } catch (IOException e) {
            LOGGER.error("handleRequest(): IOException " + request, e);
            response.setContent("IOException: " + e.getMessage());
            status = PsConnectorConstants.REQUEST_FAILED;
        } catch (JDOMException e) {
            LOGGER.error("handleRequest(): JDOMException " + request, e);
            response.setContent("JDOMException: " + e.getMessage());
            status = PsConnectorConstants.REQUEST_FAILED;
        } catch (JsonSyntaxException e) {
            LOGGER.error("handleRequest(): JSonSyntaxException " + request, e);
            response.setContent("JSonSyntaxException: " + e.getMessage());
            status = PsConnectorConstants.REQUEST_FAILED;
        }
        
        // Reached after a branch or a catch here, so the response status is set on both paths.
        response.setStatus(status);
        LOGGER.fine("handleRequest() done, response=" + response);
    }
    
    private boolean isSetPresenceRequest(PsConnectorRequest request) {
        return SET.name().equalsIgnoreCase(request.getAction()) && 
               PsClientMessageType.PRESENCE.name().equalsIgnoreCase(request.getType());
    }
    
    private boolean isGetPresenceRequest(PsConnectorRequest request) {
        return GET.name().equalsIgnoreCase(request.getAction()) &&
               PsClientMessageType.PRESENCE.name().equalsIgnoreCase(request.getType());
    }
    
    private boolean isSendImRequest(PsConnectorRequest request) {
        return SET.name().equalsIgnoreCase(request.getAction()) &&
               PsClientMessageType.IM.name().equalsIgnoreCase(request.getType());
    }
    
    private boolean isForwardMessageRequest(PsConnectorRequest request) {
        return PsClientMessageAction.FORWARD_IM.name().equalsIgnoreCase(request.getAction()) &&
               PsClientMessageType.IM.name().equalsIgnoreCase(request.getType());
    }
    
    private boolean isBroadcastImMessageRequest(PsConnectorRequest request) {
        return PsClientMessageAction.BROADCAST_IM.name().equalsIgnoreCase(request.getAction()) &&
               PsClientMessageType.IM.name().equalsIgnoreCase(request.getType());
    }
    
    /**
     * The watcher comes from from and the presentity from to. The watcher is resolved first, so an
     * unknown from fails before to is looked up. Only one presentity is queried at Level.ALL, so
     * only the first response is read.
     */
    private Integer handleGetPresence(PsConnectorRequest request, PsConnectorResponse response) 
            throws IOException, JDOMException, InvalidIdentityException, InvalidStatusException, ServiceException {
        
        PresenceConsumer consumer = getPresenceConsumer(request.getFrom());
        boolean isPrivilegedUser = ServiceAuthorizer.isPrivilegedUser(request.getFrom());
        
        User presentity = getUser(request.getTo());
        List<User> presentityIds = new ArrayList<>();
        presentityIds.add(presentity);

        List<PresenceResponse> presenceResponses = consumer.getPresence(presentityIds, 
                                                                        Level.ALL, 
                                                                        isPrivilegedUser);
        
        if (presenceResponses == null || presenceResponses.isEmpty()) {
            response.setContent(PsConnectorConstants.NO_PRESENCE_DOCUMENT);
            return PsConnectorConstants.REQUEST_FAILED;
        }
        
        PresenceResponse presence = presenceResponses.get(0);
        
        PresenceResponse.ResultCode presenceResponseCode = presence.getResultCode();
        
        // OK returns the person activity parsed from the presence document. ACCESS_BLOCKED maps to
        // USER_NOT_AUTHORIZED, and any other code maps to REQUEST_FAILED; in both of those cases
        // the content is the code's name.
        if (presenceResponseCode == ResultCode.OK) {
            PresenceDocumentParser docParser = new PresenceDocumentParser(presence.getPresenceDocument());
            String personActivity = docParser.getPersonActivity(); 
            response.setContent(personActivity);
            return PsConnectorConstants.SUCCESS;
        } else if (presenceResponseCode == ResultCode.ACCESS_BLOCKED) {
            response.setContent(presenceResponseCode.name());
            return PsConnectorConstants.USER_NOT_AUTHORIZED;
        } else {
            response.setContent(presenceResponseCode.name());
            return PsConnectorConstants.REQUEST_FAILED;
        }
    }
    
    /**
     * A missing user is reported as InvalidIdentityException, so handleRequest answers
     * USER_NOT_FOUND rather than BAD_REQUEST.
     */
    private User getUser(String userUri) throws InvalidIdentityException, InvalidStatusException {
        User user = lpsProvider.getUser(userUri);
        if (user == null) {
            throw new InvalidIdentityException(
                    new IllegalArgumentException("getUser(): failed to find user " + userUri));
        }
        return user;
    }
    
    /**
     * A watcher that resolves but has no consumer is a ServiceException, which maps to
     * REQUEST_FAILED rather than USER_NOT_FOUND.
     */
    private PresenceConsumer getPresenceConsumer(String watcherUri) 
            throws InvalidIdentityException,ServiceException, InvalidStatusException {
        
        User watcher = getUser(watcherUri);
        
        PresenceConsumer consumer = watcher.getPresenceConsumer();
        if ( consumer == null ) {
            throw new ServiceException("getPresenceConsumer(): failed to find presence consumer for watcher "
                    + watcherUri);
        }
        
        return consumer;
    }
    
    private PresenceSupplier getPresenceSupplier(User user) throws ServiceException, InvalidStatusException {
        PresenceSupplier supplier = user.getPresenceSupplier();
        if ( supplier == null ) {
            throw new ServiceException("getPresenceSupplier(): failed to find presence supplier for user "
                    + user);
        }
        
        return supplier;
    }
    
    /**
     * Publishes a manual disposition for the from user. Content is either AUTOMATIC, which passes
     * a null activity, or an activity name. An unknown name throws IllegalArgumentException and
     * ends as BAD_REQUEST in processRequest. SUCCESS is returned once publish returns without
     * throwing.
     */
    private Integer handleSetPresence(PsConnectorRequest request) 
            throws InvalidIdentityException, InvalidStatusException, ServiceException {
        
        User presentity = getUser(request.getFrom());
        String presenceHandle = lpsProvider.toIpsID(presentity.getName());
        PresenceDocumentBuilder docBuilder = new PresenceDocumentBuilder(presenceHandle);
                     
        String presenceString = request.getContent();
        if (PresencePersonState.AUTOMATIC.name().equalsIgnoreCase(presenceString)) {
            docBuilder.addManualDisposition(null,null);
        }
        else {
            docBuilder.addManualDisposition(getActivity(presenceString),null);
        }
        String presenceDocument = docBuilder.generate();

        PresenceSupplier supplier = getPresenceSupplier(presentity);
        // The timeout is read from a new ServiceAttributeReader on every call.
        supplier.publish(presenceDocument, new ServiceAttributeReader().getPublishTimeout());
        
        return PsConnectorConstants.SUCCESS;
    }
    
    /**
     * Content must be an InstantMessage JSON object. Receivers come from to, split on semicolons.
     * A body longer than MAX_INSTANT_MESSAGE_LENGTH returns BAD_REQUEST before anything is sent,
     * and the response content is left unchanged; a body of exactly that length is allowed.
     */
    private Integer handleSendIm(PsConnectorRequest request) 
            throws InvalidIdentityException, InvalidStatusException {

        User sender = getUser(request.getFrom());
        List<String> receivers = getUserAsList(request.getTo());
        
        InstantMessage message = new Gson().fromJson(request.getContent(), InstantMessage.class);
        
        if(message.getBody().length() > PsConnectorConstants.MAX_INSTANT_MESSAGE_LENGTH){
           LOGGER.error(PsConnectorConstants.MESSAGE_BODY_EXCEED_MAX_CHARACTER + PsConnectorConstants.MAX_INSTANT_MESSAGE_LENGTH);
           return PsConnectorConstants.BAD_REQUEST;
        }
        
        LOGGER.fine("handleSendIm(): sending message request " + sender + "->" + receivers.toString() +" : " + message);
        // The sender's own IM supplier sends the message, with the sender also named as
        // originator.
        sender.getImSupplier().sendMessage(sender, receivers, message.getThread(), message.getBody());
        
        return PsConnectorConstants.SUCCESS;
    }
    
    /**
     * Splits on semicolons and trims each part. For example, "a@x; b@y;" gives ["a@x", "b@y"],
     * because String.split drops trailing empty strings. "a@x;;b@y" keeps an empty string in the
     * middle.
     */
    private List<String> getUserAsList(String uris) {
        
        List<String> users = new ArrayList<>();
        
        String[] uriArrays = uris.split(";");
        for (String uri:uriArrays) {
            users.add(uri.trim());
        }
        
        return users;
    }
    
    /**
     * Scans Activity.values() in order and returns the first constant whose activity string
     * matches case-insensitively. No match throws IllegalArgumentException, which processRequest
     * reports as BAD_REQUEST.
     */
    private final Activity getActivity(String activityName) {
        for (Activity activity : Activity.values()) {
            if (activity.getActivity().equalsIgnoreCase(activityName)) {
                return activity;
            }
        }
        throw new IllegalArgumentException("Unknown activity: " + activityName);
    }

    /**
     * The forwarder in from sends through its own IM supplier on behalf of the originator named in
     * the message's from field. The originator check runs before the length check, so an oversized
     * message from a non-ImEntity sender yields USER_NOT_AUTHORIZED, not BAD_REQUEST.
     */
    private Integer handleForwardMessage(PsConnectorRequest request) 
            throws InvalidIdentityException, InvalidStatusException {

        User forwarder = getUser(request.getFrom());
        List<String> receivers = getUserAsList(request.getTo());
        
        InstantMessage message = new Gson().fromJson(request.getContent(), InstantMessage.class);
        
        LpsUser lpsUser = lpsProvider.getLpsUser(message.getFrom());
        if (lpsUser == null || !(lpsUser instanceof ImEntity)) {
            LOGGER.error("handleForwardMessage(): sender " + message.getFrom() + " is not an IMEntity " + ", lpsUser=" + lpsUser);
            return PsConnectorConstants.USER_NOT_AUTHORIZED;
        }
        if(message.getBody().length() > PsConnectorConstants.MAX_INSTANT_MESSAGE_LENGTH){
           LOGGER.error(PsConnectorConstants.MESSAGE_BODY_EXCEED_MAX_CHARACTER + PsConnectorConstants.MAX_INSTANT_MESSAGE_LENGTH);
           return PsConnectorConstants.BAD_REQUEST;  
        }
        ImEntity originator = (ImEntity)lpsUser;
        LOGGER.fine("handleForwardMessage(): forwarding message request " + forwarder + "->" + receivers.toString() +" : " + message + ", originator=" + originator);
        forwarder.getImSupplier().sendMessage(originator, receivers, message.getThread(), message.getBody());
            
        return PsConnectorConstants.SUCCESS;
    }
    
    /**
     * The converter parses content as a BroadcastImMessage and checks recipients against their
     * type. Its IllegalArgumentException propagates to processRequest as BAD_REQUEST. Only a
     * DataGridException from the write is turned into REQUEST_FAILED here.
     */
    private Integer handleBroadcastImMessage(PsConnectorRequest request) {
        
        LOGGER.fine("handleBroadcastImMessage() " + request);

        BroadcastMessageEntry bme = RequestToBroadcastMessageEntryConverter.convert(request);

        PscRemoteDataGridImpl dataGrid = PscRemoteDataGridImpl.getInstance();
        
        try {
            dataGrid.write(bme);
        } catch (DataGridException e) {
            LOGGER.error("handleBroadcastImMessage() Failed to write broadcast message to the data grid");
            return PsConnectorConstants.REQUEST_FAILED;
        }

        return PsConnectorConstants.SUCCESS;
        
    }

    private String serialize(PsConnectorResponse response) {
        return gson.toJson(response, PsConnectorResponse.class);
    }

    /**
     * Gson can return null for blank input; createResponse tolerates that, and validate then
     * rejects the null request.
     */
    private PsConnectorRequest deserialize(String json) {
        return gson.fromJson(json, PsConnectorRequest.class);
    }

}
