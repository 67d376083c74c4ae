// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

/**
 * Stand-in for the presence server: told of the changes of a watched presentity and of the subscription's status.
 */
public interface PresenceListener {
    void presenceChanged(Subscription subscription, Presentity presentity, String presenceDocument);

    void statusChanged(Subscription subscription, Subscription.Status status, String statusText);
}
