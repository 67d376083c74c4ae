// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing: receives the events of a subscription.
 */
public interface EventListener {
    void eventReceived(Event event);
}
