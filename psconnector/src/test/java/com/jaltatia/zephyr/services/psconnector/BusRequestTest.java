/*
 * Registers the connector's receiver on the collaboration bus under the service's own name and
 * version, and starts the presence provider once. Each test then drives an action through the bus
 * as JSON and checks the status, the content and the state of the provider or space. send
 * serializes a PsConnectorRequest with Gson, and sendBody takes raw bytes; both decode the reply
 * as a PsConnectorResponse. The tests share the provider's state (published presence, blocks,
 * received messages), so message-count checks compare against a count taken first.
 */
package com.jaltatia.zephyr.services.psconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.lps.api.Activity;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.supplier.PresenceDocumentBuilder;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;
import com.jaltatia.presence.dataobject.space.BroadcastMessageEntry;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.jaltatia.zephyr.services.psconnector.message.PsConnectorRequest;
import com.jaltatia.zephyr.services.psconnector.message.PsConnectorResponse;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;

/**
 * Requests that apps send over the collaboration bus stand-in to PsConnectorChannelMessageReceiver,
 * answered as the sending app reads them.
 */
public class BusRequestTest {
    /**
     * The authorization rules accept this app at version 1.0 and refuse version 2.0.
     */
    private static final String APP = "ChatApp";
    private static final String APP_VERSION = "1.0";
    private static final Gson GSON = new Gson();
    /**
     * The provider is cast to its implementation to reach block, getReceivedMessages, toIpsID and
     * getUser.
     */
    private static final LPSProviderImpl SERVER = (LPSProviderImpl) LpsProvider.getLpsProvider();

    @BeforeClass
    public static void deploy() throws Exception {
        ServiceDescriptor service = ServiceUtil.getServiceDescriptor();
        CollaborationBusFactory.registerReceiver(service.getName(), service.getVersion(), new PsConnectorChannelMessageReceiver());
        // The provider is started only when it is stopped, so a second setup does not start it
        // twice.
        if (SERVER.getStatus() == LpsProvider.LpsStatus.STOPPED) {
            SERVER.start(new ServiceAttributeReader().getLpsProviderConfiguration());
        }
    }

    static PsConnectorResponse send(String app, String action, String type, String from, String to, String content)
            throws Exception {
        PsConnectorRequest request = new PsConnectorRequest();
        // Every request uses sequence id 1, and getPresence checks that the response echoes it
        // back.
        request.setSeqId("1");
        request.setAction(action);
        request.setType(type);
        request.setFrom(from);
        request.setTo(to);
        request.setContent(content);
        // Gson leaves null fields out of the JSON, so a null argument reaches the connector as an
        // absent field.
        return sendBody(app, GSON.toJson(request).getBytes(StandardCharsets.UTF_8));
    }

    static PsConnectorResponse sendBody(String app, byte[] body) throws Exception {
        ServiceDescriptor service = ServiceUtil.getServiceDescriptor();
        byte[] response = CollaborationBusFactory.sendRequest(app, APP_VERSION, service.getName(), service.getVersion(), body);
        // The reply bytes are read as UTF-8 JSON, and a field missing from the reply stays null or
        // 0.
        return GSON.fromJson(new String(response, StandardCharsets.UTF_8), PsConnectorResponse.class);
    }

    private static void publish(String user, Activity activity) throws Exception {
        PresenceDocumentBuilder builder = new PresenceDocumentBuilder(SERVER.toIpsID(user));
        builder.addManualDisposition(activity, null);
        SERVER.getUser(user).getPresenceSupplier().publish(builder.generate(), 60);
    }

    /**
     * The JSON is built by hand with no escaping, so the arguments must contain no quotes or
     * backslashes.
     */
    private static String im(String from, String thread, String body) {
        return "{\"from\":\"" + from + "\",\"thread\":\"" + thread + "\",\"body\":\"" + body + "\"}";
    }

    @Test
    public void getPresence() throws Exception {
        publish("bob@example.com", Activity.BUSY);
        PsConnectorResponse response = send(APP, "GET", "PRESENCE", "alice@example.com", "bob@example.com", null);
        assertEquals(200, response.getStatus());
        assertEquals("busy", response.getContent());
        assertEquals("1", response.getSeqId());

        SERVER.block("carol@example.com", "alice@example.com");
        // The block applies to this one watcher; another watcher still gets 200 for the same
        // target.
        response = send(APP, "GET", "PRESENCE", "alice@example.com", "carol@example.com", null);
        assertEquals(403, response.getStatus());
        assertEquals("ACCESS_BLOCKED", response.getContent());
        assertEquals(200, send(APP, "GET", "PRESENCE", "dave@example.com", "carol@example.com", null).getStatus());

        response = send(APP, "GET", "PRESENCE", "alice@example.com", "nobody@example.com", null);
        assertEquals(404, response.getStatus());
        assertEquals("Invalid Identity", response.getContent());
    }

    @Test
    public void setPresence() throws Exception {
        assertEquals(200, send(APP, "SET", "PRESENCE", "dave@example.com", null, "Away").getStatus());
        // Away is accepted in mixed case and read back as away.
        assertEquals("away", send(APP, "GET", "PRESENCE", "bob@example.com", "dave@example.com", null).getContent());
        assertEquals(200, send(APP, "SET", "PRESENCE", "dave@example.com", null, "AUTOMATIC").getStatus());
        // AUTOMATIC drops the manual activity, so there is nothing to report and the content is
        // null.
        assertEquals(null, send(APP, "GET", "PRESENCE", "bob@example.com", "dave@example.com", null).getContent());
        // A value that names no activity is refused with 400.
        assertEquals(400, send(APP, "SET", "PRESENCE", "dave@example.com", null, "asleep").getStatus());
    }

    @Test
    public void sendIm() throws Exception {
        int bobReceived = SERVER.getReceivedMessages("bob@example.com").size();
        // The to field lists two addresses separated by "; " and each receives the message; the
        // recorded sender is the request's from, not the body's.
        assertEquals(200, send(APP, "SET", "IM", "alice@example.com", "bob@example.com; carol@example.com",
                im(null, "thread-1", "hello")).getStatus());
        for (String receiver : new String[] {"bob@example.com", "carol@example.com"}) {
            List<LPSProviderImpl.ReceivedMessage> received = SERVER.getReceivedMessages(receiver);
            LPSProviderImpl.ReceivedMessage last = received.get(received.size() - 1);
            assertEquals("alice@example.com", last.from);
            assertEquals("thread-1", last.threadId);
            assertEquals("hello", last.body);
        }
        assertEquals(400, send(APP, "SET", "IM", "alice@example.com", "bob@example.com",
                im(null, "thread-1", new String(new char[2049]).replace('\0', 'x'))).getStatus());
        assertEquals(bobReceived + 1, SERVER.getReceivedMessages("bob@example.com").size());
    }

    @Test
    public void forwardIm() throws Exception {
        assertEquals(200, send(APP, "FORWARD_IM", "IM", "alice@example.com", "bob@example.com",
                im("carol@example.com", "thread-2", "forwarded")).getStatus());
        List<LPSProviderImpl.ReceivedMessage> received = SERVER.getReceivedMessages("bob@example.com");
        // A forward is recorded with the sender named in the body, not the forwarding user.
        assertEquals("carol@example.com", received.get(received.size() - 1).from);
        assertEquals("forwarded", received.get(received.size() - 1).body);

        // A user the rules do not allow to forward, and a body sender that does not exist, are
        // each refused with 403.
        assertEquals(403, send(APP, "FORWARD_IM", "IM", "bob@example.com", "carol@example.com",
                im("alice@example.com", "thread-2", "not allowed")).getStatus());
        assertEquals(403, send(APP, "FORWARD_IM", "IM", "alice@example.com", "bob@example.com",
                im("nobody@example.com", "thread-2", "no such sender")).getStatus());
    }

    @Test
    public void broadcastIm() throws Exception {
        String content = "{\"from\":\"alice@example.com\",\"header\":\"Notice\",\"body\":\"all hands\","
                + "\"recipients\":\"bob@example.com, carol@example.com\",\"recipientsType\":\"PRESENCE_HANDLES\"}";
        assertEquals(200, send(APP, "BROADCAST_IM", "IM", "alice@example.com", null, content).getStatus());
        List<BroadcastMessageEntry> entries = new GigaSpaceConfigurer(new UrlSpaceConfigurer(
                "jini://*/*/presence?locators=[::ffff:127.0.0.1]:7000")).gigaSpace().readMultiple(BroadcastMessageEntry.class);
        BroadcastMessageEntry entry = entries.get(entries.size() - 1);
        assertEquals("Notice", entry.xgetHeader());
        assertEquals("all hands", entry.getBody());
        assertEquals("alice@example.com", entry.xgetSenderUri());
        assertTrue(entry.getRecipients().contains("carol@example.com"));

        // A handle without a domain makes the recipient list invalid, which gives 400.
        String badRecipients = content.replace("bob@example.com", "bob");
        assertEquals(400, send(APP, "BROADCAST_IM", "IM", "alice@example.com", null, badRecipients).getStatus());
    }

    @Test
    public void invalidAndUnauthorizedRequests() throws Exception {
        // An empty body gives 400 with Request is null and blank text also gives 400, while
        // malformed JSON fails to parse and gives 500.
        PsConnectorResponse response = sendBody(APP, new byte[0]);
        assertEquals(400, response.getStatus());
        assertEquals("Request is null", response.getContent());
        assertEquals(400, sendBody(APP, " ".getBytes(StandardCharsets.UTF_8)).getStatus());
        assertEquals(500, sendBody(APP, "{not json".getBytes(StandardCharsets.UTF_8)).getStatus());
        // A missing from, a GET with no target, a SET with no content and the unknown type VIDEO
        // are each refused with 400.
        assertEquals(400, send(APP, "GET", "PRESENCE", null, "bob@example.com", null).getStatus());
        assertEquals(400, send(APP, "GET", "PRESENCE", "alice@example.com", null, null).getStatus());
        assertEquals(400, send(APP, "SET", "PRESENCE", "alice@example.com", null, null).getStatus());
        assertEquals(400, send(APP, "GET", "VIDEO", "alice@example.com", "bob@example.com", null).getStatus());

        AusServiceDAO serviceDao = DMFactory.getInstance().getDataMgr(AusServiceDAO.class);
        // Turning on ps.connector.sub.auth makes the connector check the sender against its
        // service profile; the finally block turns it off again so the other tests run unchecked.
        serviceDao.setServiceAttribute("ps.connector.sub.auth", "true");
        try {
            assertEquals(200, send(APP, "GET", "PRESENCE", "alice@example.com", "bob@example.com", null).getStatus());
            response = send(APP, "GET", "PRESENCE", "carol@example.com", "bob@example.com", null);
            assertEquals(403, response.getStatus());
            assertTrue(response.getContent().startsWith("UnAuthorizedException:"));
        } finally {
            serviceDao.setServiceAttribute("ps.connector.sub.auth", "false");
        }
    }

    @Test
    public void serviceAuthorizerRules() {
        AusServiceDAO serviceDao = DMFactory.getInstance().getDataMgr(AusServiceDAO.class);
        serviceDao.setServiceAttribute("ps.connector.sub.auth", "true");
        try {
            // With authorization on, the result depends on both the user and the app version, and
            // a blank user does not match.
            assertTrue(ServiceAuthorizer.matchesServiceProfile("alice@example.com", "ChatApp", "1.0"));
            assertFalse(ServiceAuthorizer.matchesServiceProfile("alice@example.com", "ChatApp", "2.0"));
            assertFalse(ServiceAuthorizer.matchesServiceProfile("carol@example.com", "ChatApp", "1.0"));
            assertFalse(ServiceAuthorizer.matchesServiceProfile("nobody@example.com", "ChatApp", "1.0"));
            assertFalse(ServiceAuthorizer.matchesServiceProfile(" ", "ChatApp", "1.0"));
        } finally {
            serviceDao.setServiceAttribute("ps.connector.sub.auth", "false");
        }
        // With authorization off, the user refused above now matches.
        assertTrue(ServiceAuthorizer.matchesServiceProfile("carol@example.com", "ChatApp", "1.0"));

        // These forward and privileged rules are checked after the attribute is reset, and their
        // result varies by user.
        assertTrue(ServiceAuthorizer.isForwardMsgAllowed("alice@example.com"));
        assertFalse(ServiceAuthorizer.isForwardMsgAllowed("bob@example.com"));
        assertTrue(ServiceAuthorizer.isPrivilegedUser("dave@example.com"));
        assertFalse(ServiceAuthorizer.isPrivilegedUser("alice@example.com"));
    }
}
