// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

import java.util.Map;

/**
 * Stand-in for the presence server: a watcher's subscription to a presentity's presence changes.
 */
public class Subscription {
    public enum Status {
        PENDING, ACTIVE, UNSUBSCRIBED, BLOCKED, EXPIRED
    }

    private final User presentity;
    private final User watcher;
    private final PresenceListener listener;
    private final boolean privileged;
    private final LPSProviderImpl server;
    private volatile Status status = Status.PENDING;

    Subscription(User presentity, User watcher, PresenceListener listener, boolean privileged, LPSProviderImpl server) {
        this.presentity = presentity;
        this.watcher = watcher;
        this.listener = listener;
        this.privileged = privileged;
        this.server = server;
    }

    public void subscribe(Map<String, String> options) {
        status = Status.ACTIVE;
        server.addSubscription(this);
    }

    public void unsubscribe() {
        status = Status.UNSUBSCRIBED;
        server.removeSubscription(this);
    }

    public User getPresentityID() {
        return presentity;
    }

    public User getWatcherID() {
        return watcher;
    }

    public String getPresence() {
        return server.getPresenceDocument(presentity);
    }

    public boolean isPrivileged() {
        return privileged;
    }

    public Status getStatus() {
        return status;
    }

    /** The presence server's part: the subscription's status changed. */
    public void changeStatus(Status newStatus, String statusText) {
        status = newStatus;
        listener.statusChanged(this, newStatus, statusText);
    }

    /** The presence server's part: the presentity published a new document. */
    public void notifyPresence(String presenceDocument) {
        listener.presenceChanged(this, presentity, presenceDocument);
    }

    @Override
    public String toString() {
        return "Subscription[presentity=" + presentity.getName() + ", watcher=" + watcher.getName() + ", status=" + status + "]";
    }
}
