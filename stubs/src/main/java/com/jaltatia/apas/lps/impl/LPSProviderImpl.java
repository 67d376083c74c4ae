// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.LevelFactory;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.PresenceDocumentBuilder;
import com.jaltatia.common.logging.client.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubs.StandInData;

/**
 * Stand-in for the presence server and its LPS provider, in memory. It knows the users of the stand-in data
 * (user.*) and, as external users, any address of a domain not in presence.domains; keeps each user's presence
 * document, the watchers each presentity blocks, the presence subscriptions and IM listeners, and what each
 * user received. The client's side (blocking a watcher, typing, pausing, leaving a chat, reading the messages
 * received) and the server going down or up are plain public calls.
 */
public class LPSProviderImpl extends LpsProvider {
    private static final Logger LOGGER = Logger.getLogger(LPSProviderImpl.class);

    private volatile LpsStatus status = LpsStatus.STOPPED;
    private volatile boolean serverAvailable = true;
    private volatile Map<String, String> configuration = Collections.emptyMap();
    private Map<String, String> applicationDetail = Collections.emptyMap();
    private final AtomicLong nextUserId = new AtomicLong(1);
    private final Map<String, UserImpl> users = new ConcurrentHashMap<>();
    private final Map<String, String> presenceDocuments = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> blockedWatchers = new ConcurrentHashMap<>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<String, ImListener> imListeners = new ConcurrentHashMap<>();
    private final Map<String, List<ReceivedMessage>> receivedMessages = new ConcurrentHashMap<>();
    private final ImManager imManager = new ImManager();
    private final LevelFactory levelFactory = new LevelFactory();

    /** A message as its receiver got it. */
    public static final class ReceivedMessage {
        public final String from;
        public final String threadId;
        public final String body;

        ReceivedMessage(String from, String threadId, String body) {
            this.from = from;
            this.threadId = threadId;
            this.body = body;
        }
    }

    @Override
    public void setApplicationDetail(Map<String, String> applicationDetail) {
        this.applicationDetail = new HashMap<>(applicationDetail);
    }

    @Override
    public synchronized void start(Map<String, String> properties) throws ServiceException, InvalidStatusException {
        if (status != LpsStatus.STOPPED) {
            throw new InvalidStatusException("LPS provider is " + status);
        }
        if (!serverAvailable) {
            throw new ServiceException("presence server not reachable through " + properties.get("ps.datagrid.lus1.ip")
                    + ":" + properties.get("ps.datagrid.lus1.port"));
        }
        configuration = new HashMap<>(properties);
        status = LpsStatus.STARTED;
        Map<String, String> shown = new HashMap<>(properties);
        shown.remove("ps.datagrid.password");
        LOGGER.info("start() LPS provider for " + applicationDetail + " STARTED with " + shown);
    }

    @Override
    public synchronized void stop() throws ServiceException {
        status = LpsStatus.STOPPED;
        LOGGER.info("stop() LPS provider STOPPED");
    }

    @Override
    public LpsStatus getStatus() {
        return status;
    }

    /** The properties the provider was last started with. */
    public Map<String, String> getConfiguration() {
        return configuration;
    }

    /** The presence server going down (start fails) or coming up. */
    public void setServerAvailable(boolean available) {
        serverAvailable = available;
    }

    @Override
    public User getUser(String loginName) throws InvalidStatusException {
        LpsUser user = getLpsUser(loginName);
        return user != null && user.isInternal() ? (User) user : null;
    }

    @Override
    public LpsUser getLpsUser(String address) throws InvalidStatusException {
        if (status != LpsStatus.STARTED) {
            throw new InvalidStatusException("LPS provider is " + status);
        }
        if (address == null) {
            return null;
        }
        if (StandInData.get("user." + address) != null) {
            return users.computeIfAbsent(address,
                    name -> new UserImpl(new UserIDImpl(nextUserId.getAndIncrement(), name), this));
        }
        int at = address.indexOf('@');
        if (at > 0 && !StandInData.list("presence.domains").contains(address.substring(at + 1))) {
            return users.computeIfAbsent(address, name -> new UserImpl.External(name, this));
        }
        return null;
    }

    @Override
    public String toIpsID(String loginName) {
        return "xmpp:" + loginName;
    }

    @Override
    public LevelFactory getLevelFactory() {
        return levelFactory;
    }

    @Override
    public ImManager getImManager() {
        return imManager;
    }

    // ---- presence

    public String getPresenceDocument(User presentity) {
        return presenceDocuments.computeIfAbsent(presentity.getName(),
                name -> new PresenceDocumentBuilder(toIpsID(name)).generate());
    }

    public boolean isBlocked(User presentity, User watcher) {
        return blockedWatchers.getOrDefault(presentity.getName(), Collections.emptySet()).contains(watcher.getName());
    }

    public void publish(User presentity, String presenceDocument) throws ServiceException {
        if (status != LpsStatus.STARTED) {
            throw new ServiceException("LPS provider is " + status);
        }
        presenceDocuments.put(presentity.getName(), presenceDocument);
        for (Subscription subscription : subscriptions) {
            if (subscription.getPresentityID().equals(presentity)
                    && (subscription.isPrivileged() || !isBlocked(presentity, subscription.getWatcherID()))) {
                subscription.notifyPresence(presenceDocument);
            }
        }
    }

    /** The presentity's client blocks the watcher: the watcher's subscriptions end as BLOCKED, unless privileged. */
    public void block(String presentity, String watcher) {
        blockedWatchers.computeIfAbsent(presentity, name -> ConcurrentHashMap.newKeySet()).add(watcher);
        for (Subscription subscription : subscriptions) {
            if (subscription.getPresentityID().getName().equals(presentity)
                    && subscription.getWatcherID().getName().equals(watcher) && !subscription.isPrivileged()) {
                subscriptions.remove(subscription);
                subscription.changeStatus(Subscription.Status.BLOCKED, presentity + " blocks " + watcher);
            }
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void removeSubscription(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    public List<Subscription> getSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    // ---- instant messages

    public void setImListener(String user, ImListener listener) {
        if (listener == null) {
            imListeners.remove(user);
        } else {
            imListeners.put(user, listener);
        }
    }

    public void deliverMessage(String from, String to, String threadId, String body) {
        receivedMessages.computeIfAbsent(to, name -> new CopyOnWriteArrayList<>()).add(new ReceivedMessage(from, threadId, body));
        for (ImListener listener : listeners(to, threadId)) {
            listener.onImReceived(new ImSession(to, threadId), from, body);
        }
    }

    /** The sender's client is typing in the thread. */
    public void composing(String from, String to, String threadId) {
        for (ImListener listener : listeners(to, threadId)) {
            listener.onImComposing(new ImSession(to, threadId), from);
        }
    }

    /** The sender's client stopped typing. */
    public void paused(String from, String to, String threadId) {
        for (ImListener listener : listeners(to, threadId)) {
            listener.onImPause(new ImSession(to, threadId), from);
        }
    }

    /** The sender left the chat. */
    public void gone(String from, String to, String threadId) {
        for (ImListener listener : listeners(to, threadId)) {
            listener.onImGone(new ImSession(to, threadId), from);
        }
    }

    public List<ReceivedMessage> getReceivedMessages(String user) {
        return receivedMessages.getOrDefault(user, Collections.emptyList());
    }

    // the user's listener and the thread's, each once
    private Set<ImListener> listeners(String user, String threadId) {
        Set<ImListener> listeners = new LinkedHashSet<>();
        if (imListeners.containsKey(user)) {
            listeners.add(imListeners.get(user));
        }
        if (threadId != null && imManager.getListener(threadId) != null) {
            listeners.add(imManager.getListener(threadId));
        }
        return listeners;
    }
}
