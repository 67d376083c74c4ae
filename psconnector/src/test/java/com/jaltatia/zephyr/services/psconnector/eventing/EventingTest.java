/*
 * Starts the host once per class, waits for the service's own Eventing subscription as a sign that
 * it accepts subscriptions, then registers one ChatApp listener that collects SUBSCRIPTION_STATUS
 * events into STATUSES for the whole class. Each test subscribes applications to PresenceIM events
 * through EVENTING, drives presence and chat through the provider implementation, and checks both
 * the events delivered to its list and the provider's own presence subscriptions. The provider,
 * the eventing service and STATUSES are shared, so state carries over between tests; some tests
 * unsubscribe or restore attributes at their end.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jaltatia.zephyr.services.psconnector.HostTest.get;
import static com.jaltatia.zephyr.services.psconnector.HostTest.waitFor;

import com.jaltatia.apas.lps.api.Activity;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.supplier.PresenceDocumentBuilder;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.eventing.Event;
import com.jaltatia.collaboration.eventing.EventFilter;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.collaboration.eventing.ejb.EventingSingletonService;
import com.jaltatia.collaboration.psclient.impl.PsClientSubPrivateData;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PlatformHost;

/**
 * Eventing subscriptions, presence and IM events, and the admin servlet's subscription endpoints: apps subscribe to PresenceIM events through the eventing stand-in,
 * clients change presence and chat through the presence server stand-in, on the service started by the host stand-in.
 */
public class EventingTest {
    private static final LPSProviderImpl SERVER = (LPSProviderImpl) LpsProvider.getLpsProvider();
    private static final EventingSingletonService EVENTING = EjbCommunicationManagerImpl.getInstance().getEventingSingletonService();
    private static final Gson GSON = new Gson();
    /**
     * Status events for every subscription in the class pile up here; lastStatus searches from the
     * end, so the newest status for an id is the one checked.
     */
    private static final List<Event> STATUSES = new ArrayList<>();
    private static Server host;
    private static String servlet;

    @BeforeClass
    public static void startHost() throws Exception {
        host = PlatformHost.start(0);
        servlet = "http://127.0.0.1:" + ((ServerConnector) host.getConnectors()[0]).getLocalPort() + "/PsConnector/LpsProviderServlet/";
        SubscriptionSelectionFilter subOfSub = new SubscriptionSelectionFilter();
        subOfSub.setFamily("Eventing");
        waitFor(() -> !EVENTING.querySubscriptions(subOfSub).isEmpty());
        // Registered once, before any test, for the SUBSCRIPTION_STATUS type of family Eventing,
        // with STATUSES::add as the callback.
        EVENTING.subscribe(new EventSubscription("ChatApp", "1.0", "Eventing", Arrays.asList("SUBSCRIPTION_STATUS"),
                null, null, STATUSES::add));
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    /** An app's subscription to PresenceIM events; the events it receives go to the list. */
    private static String subscribe(String app, List<Event> events, String user, Map<String, String> criteria,
            Object privateData, PresenceAndImEventType... types) {
        // Event type names are the enum constant names. The filter carries the user and the
        // correlation id "correlation-" plus the user, which comes back in the event metadata. The
        // id returned by EVENTING is what the status lookup and unsubscribe use.
        List<String> typeNames = new ArrayList<>();
        for (PresenceAndImEventType type : types) {
            typeNames.add(type.name());
        }
        return EVENTING.subscribe(new EventSubscription(app, "1.0", "PresenceIM", typeNames,
                new EventFilter(user, "correlation-" + user, criteria), privateData, events::add));
    }

    private static Map<String, String> criteria(String... keysAndValues) {
        Map<String, String> criteria = new HashMap<>();
        // Reads arguments as key, value pairs, so ("watcher", "w", "psc_node", "n") yields two
        // entries; an odd count makes the last keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            criteria.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return criteria;
    }

    private static JsonObject lastStatus(String subscriptionId) {
        // Scans from the newest event back, parsing each payload as JSON; returns null when no
        // status carries the id, which one test uses to show that no status was sent.
        for (int i = STATUSES.size() - 1; i >= 0; i--) {
            JsonObject status = GSON.fromJson(STATUSES.get(i).getPayload(), JsonObject.class);
            if (subscriptionId.equals(status.get("subscriptionId").getAsString())) {
                return status;
            }
        }
        return null;
    }

    /**
     * Counts rather than tests for presence, so a duplicated provider subscription for the same
     * presentity and watcher shows up as 2.
     */
    private static int presenceSubscriptions(String presentity, String watcher) {
        int count = 0;
        for (Subscription subscription : SERVER.getSubscriptions()) {
            if (subscription.getPresentityID().getName().equals(presentity) && subscription.getWatcherID().getName().equals(watcher)) {
                count++;
            }
        }
        return count;
    }

    private static void publish(String user, Activity activity) throws Exception {
        // Builds a presence document with only a manual disposition of the given activity and
        // publishes it through the user's presence supplier.
        PresenceDocumentBuilder builder = new PresenceDocumentBuilder(SERVER.toIpsID(user));
        builder.addManualDisposition(activity, null);
        SERVER.getUser(user).getPresenceSupplier().publish(builder.generate(), 60);
    }

    private static JsonObject payload(Event event) {
        return GSON.fromJson(event.getPayload(), JsonObject.class);
    }

    @Test
    public void presenceSubscriptionPublishesPresenceUpdates() throws Exception {
        List<Event> events = new ArrayList<>();
        String subscriptionId = subscribe("ChatApp", events, "bob@example.com", criteria("watcher", "alice@example.com"),
                null, PresenceAndImEventType.PRESENCE_UPDATED);
        // Subscribing sends a status event with status Success for the new id before subscribe
        // returns.
        assertEquals("Success", lastStatus(subscriptionId).get("status").getAsString());
        assertEquals(1, presenceSubscriptions("bob@example.com", "alice@example.com"));

        publish("bob@example.com", Activity.BUSY);
        // Checked right after publish with no waiting, so the event must be delivered before
        // publish returns.
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals("PRESENCE_UPDATED", event.getType());
        assertEquals("BUSY", payload(event).get("state").getAsString());
        assertTrue(payload(event).get("pidf").getAsString().contains("<rpid:busy"));
        assertEquals("alice@example.com", event.getMetaData().getValues().get("watcher"));
        // psc_node in the metadata is the address of the node holding the subscription.
        assertEquals("127.0.0.1", event.getMetaData().getValues().get("psc_node"));
        assertEquals("correlation-bob@example.com", event.getMetaData().getCorrelationId());

        // Blocking the watcher makes a second event whose state is UNKNOWN.
        SERVER.block("bob@example.com", "alice@example.com");
        assertEquals(2, events.size());
        assertEquals("UNKNOWN", payload(events.get(1)).get("state").getAsString());
    }

    @Test
    public void subscriptionsAreAuthorizedRenewedAndEnded() throws Exception {
        AusServiceDAO serviceDao = DMFactory.getInstance().getDataMgr(AusServiceDAO.class);
        // With authorization on, an application other than ChatApp is refused with Failure and
        // UnAuthorized, and no provider subscription is made; finally turns the check off for the
        // rest of the class.
        serviceDao.setServiceAttribute("ps.connector.sub.auth", "true");
        try {
            String rejected = subscribe("OtherApp", new ArrayList<>(), "carol@example.com", criteria("watcher", "bob@example.com"),
                    null, PresenceAndImEventType.PRESENCE_UPDATED);
            assertEquals("Failure", lastStatus(rejected).get("status").getAsString());
            assertEquals("UnAuthorized", lastStatus(rejected).get("reason").getAsString());
            assertEquals(0, presenceSubscriptions("carol@example.com", "bob@example.com"));
        } finally {
            serviceDao.setServiceAttribute("ps.connector.sub.auth", "false");
        }

        // A watcher of an unknown user gets no status event at all, so the lookup returns null.
        String failed = subscribe("ChatApp", new ArrayList<>(), "carol@example.com", criteria("watcher", "nobody@example.com"),
                null, PresenceAndImEventType.PRESENCE_UPDATED);
        assertEquals(null, lastStatus(failed));

        // With no user in the filter, the presentities come from the private data under
        // presentitiesKey. Of the three addresses, the one in another domain gets no provider
        // subscription, so two are made.
        PsClientSubPrivateData presentities = new PsClientSubPrivateData();
        presentities.put("presentitiesKey", new HashSet<>(Arrays.asList("carol@example.com", "dave@example.com", "zed@partner.org")));
        String subscriptionId = subscribe("ChatApp", new ArrayList<>(), null, criteria("watcher", "bob@example.com"),
                presentities, PresenceAndImEventType.PRESENCE_UPDATED);
        assertEquals(1, presenceSubscriptions("carol@example.com", "bob@example.com"));
        assertEquals(1, presenceSubscriptions("dave@example.com", "bob@example.com"));
        assertEquals(0, presenceSubscriptions("zed@partner.org", "bob@example.com"));

        SubscriptionSelectionFilter connectorSubscription = new SubscriptionSelectionFilter();
        connectorSubscription.setFamily("Eventing");
        // For the service's own Eventing subscription, notifyExpiring must move the expiration
        // later; the 5 ms sleep makes the new expiration differ from the old one even on a
        // millisecond clock.
        for (EventSubscription subOfSub : EVENTING.querySubscriptions(connectorSubscription)) {
            if ("PsConnector".equals(subOfSub.getConsumerName())) {
                long expiration = subOfSub.getExpiration();
                Thread.sleep(5);
                EVENTING.notifyExpiring(subOfSub.getSubscriptionId());
                assertTrue(subOfSub.getExpiration() > expiration);
            }
        }

        // Unsubscribing removes every provider subscription made from the private-data set.
        EVENTING.unsubscribe(subscriptionId);
        assertEquals(0, presenceSubscriptions("carol@example.com", "bob@example.com"));
        assertEquals(0, presenceSubscriptions("dave@example.com", "bob@example.com"));
    }

    @Test
    public void imSubscriptionPublishesChatEvents() throws Exception {
        List<Event> events = new ArrayList<>();
        // No criteria, so every event of these types for the user is delivered.
        String subscriptionId = subscribe("ChatApp", events, "carol@example.com", null, null,
                PresenceAndImEventType.CHAT_STARTED_TARGET, PresenceAndImEventType.IM_RECEIVED,
                PresenceAndImEventType.IM_USER_TYPING, PresenceAndImEventType.IM_USER_PAUSED, PresenceAndImEventType.CHAT_ENDED);
        SERVER.getUser("alice@example.com").getImSupplier().sendMessage(SERVER.getUser("alice@example.com"),
                Arrays.asList("carol@example.com"), "chat-1", "hello");
        SERVER.composing("alice@example.com", "carol@example.com", "chat-1");
        SERVER.getUser("alice@example.com").getImSupplier().sendMessage(SERVER.getUser("alice@example.com"),
                Arrays.asList("carol@example.com"), "chat-1", "there");
        SERVER.paused("alice@example.com", "carol@example.com", "chat-1");
        SERVER.gone("alice@example.com", "carol@example.com", "chat-1");

        List<String> types = new ArrayList<>();
        for (Event event : events) {
            types.add(event.getType());
        }
        // The first message gives CHAT_STARTED_TARGET rather than IM_RECEIVED, and the second
        // gives IM_RECEIVED; composing, paused and gone map to the typing, paused and ended events
        // in call order.
        assertEquals(Arrays.asList("CHAT_STARTED_TARGET", "IM_USER_TYPING", "IM_RECEIVED", "IM_USER_PAUSED", "CHAT_ENDED"), types);
        assertEquals("hello", payload(events.get(0)).get("message").getAsString());
        assertEquals("alice@example.com", payload(events.get(0)).get("senderAddress").getAsString());
        assertEquals("chat-1", events.get(0).getMetaData().getValues().get("threadId"));

        List<Event> threadEvents = new ArrayList<>();
        // A threadId criterion registers a listener for that thread with the IM manager, checked
        // next; only messages on that thread reach the subscription.
        String threadSubscription = subscribe("ChatApp", threadEvents, "dave@example.com", criteria("threadId", "chat-9"), null,
                PresenceAndImEventType.CHAT_STARTED_TARGET);
        assertTrue(SERVER.getImManager().getListener("chat-9") != null);
        SERVER.getUser("bob@example.com").getImSupplier().sendMessage(SERVER.getUser("bob@example.com"),
                Arrays.asList("dave@example.com"), "chat-8", "other thread");
        SERVER.getUser("bob@example.com").getImSupplier().sendMessage(SERVER.getUser("bob@example.com"),
                Arrays.asList("dave@example.com"), "chat-9", "this thread");
        // Only the chat-9 message counts; the chat-8 one is filtered out.
        assertEquals(1, threadEvents.size());
        assertEquals("this thread", payload(threadEvents.get(0)).get("message").getAsString());

        EVENTING.unsubscribe(threadSubscription);
        EVENTING.unsubscribe(subscriptionId);
        // Unsubscribing removes the thread listener again.
        assertEquals(null, SERVER.getImManager().getListener("chat-9"));
    }

    @Test
    public void subscriptionManagerBranches() throws Exception {
        PsConnectorSubscriptionManager manager = PsConnectorSubscriptionManager.getInstance();
        PsClientSubPrivateData presentities = new PsClientSubPrivateData();
        presentities.put("presentitiesKey", new HashSet<>(Arrays.asList("alice@example.com")));
        String subscriptionId = subscribe("ChatApp", new ArrayList<>(), null, criteria("watcher", "carol@example.com"),
                presentities, PresenceAndImEventType.PRESENCE_UPDATED);
        int subscriptions = manager.getAllSubscriptions().size();
        // An empty user id adds no subscription, so the count is unchanged.
        manager.subscribeForUser("", PresenceAndImEventType.PRESENCE_UPDATED, subscriptionId);
        assertEquals(subscriptions, manager.getAllSubscriptions().size());

        // psc_node naming another node means this node makes no provider subscription.
        subscribe("ChatApp", new ArrayList<>(), "alice@example.com", criteria("watcher", "dave@example.com", "psc_node", "192.0.2.9"),
                null, PresenceAndImEventType.PRESENCE_UPDATED);
        assertEquals(0, presenceSubscriptions("alice@example.com", "dave@example.com"));

        try {
            // An empty user with an unknown id throws IllegalArgumentException; the AssertionError
            // fails the test only if nothing is thrown.
            manager.unsubscribeForUser("", PresenceAndImEventType.PRESENCE_UPDATED, "no-such-subscription");
            throw new AssertionError("unsubscribing an unknown subscription by id was accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Illegal subscription - no presentities specified", expected.getMessage());
        }
    }

    @Test
    public void servletShowsAndChangesTheSubscriptions() throws Exception {
        String subscriptionId = subscribe("ChatApp", new ArrayList<>(), "bob@example.com", null, null, PresenceAndImEventType.IM_RECEIVED);
        // The servlet adds a user subscription under an existing subscription id and reports "===
        // Done".
        assertTrue(get(servlet
                + "createSubscription?userId=alice@example.com&eventType=IM_RECEIVED&subId=" + subscriptionId).contains("=== Done"));

        // getAllSubscriptions filters by the optional userId and eventType parameters and lists
        // entries as text with their edp-subId.
        String all = get(servlet + "getAllSubscriptions");
        assertTrue(all, all.contains("edp-subId=" + subscriptionId));
        String alices = get(servlet + "getAllSubscriptions?userId=alice@example.com");
        assertTrue(alices, alices.contains("eventType=IM_RECEIVED,user=User[alice@example.com]], edp-subId=" + subscriptionId));
        assertTrue(alices, !alices.contains("user=User[bob@example.com]"));
        String typed = get(servlet
                + "getAllSubscriptions?userId=alice@example.com&eventType=IM_RECEIVED");
        assertTrue(typed, typed.contains(subscriptionId));
        String core = get(servlet + "getCoreSubInfo?type=im");
        assertTrue(core, core.contains("User[alice@example.com]") && core.contains("User[bob@example.com]"));

        // unsubscribeEvent removes only the named user's entry; the other user under the same id
        // stays in the core IM info.
        String unsubscribed = get(servlet
                + "unsubscribeEvent?userId=alice@example.com&eventType=IM_RECEIVED&subId=" + subscriptionId);
        assertTrue(unsubscribed, unsubscribed.contains("unsubscribe done."));
        core = get(servlet + "getCoreSubInfo?type=im");
        assertTrue(core, !core.contains("User[alice@example.com]") && core.contains("User[bob@example.com]"));
    }
}
