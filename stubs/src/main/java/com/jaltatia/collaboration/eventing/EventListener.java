package com.jaltatia.collaboration.eventing;

/**
 * Stand-in for the platform's eventing: receives the events of a subscription.
 */
public interface EventListener {
    void eventReceived(Event event);
}
