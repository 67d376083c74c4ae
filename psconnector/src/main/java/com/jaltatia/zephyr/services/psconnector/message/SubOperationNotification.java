package com.jaltatia.zephyr.services.psconnector.message;

/**
 * Payload of a SUBSCRIPTION_OPERATION event: an app subscribed to, initialized or unsubscribed from an event family.
 */
public class SubOperationNotification {
    /**
     * There are no setters or constructors, so the fields stay null unless they are set
     * reflectively, as by a JSON reader.
     */
    private String family;
    private String operation;
    private String subscriptionId;
    private String eventType;
    private SubscribedUser user;

    public String getFamily() {
        return family;
    }

    public String getOperation() {
        return operation;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getEventType() {
        return eventType;
    }

    public SubscribedUser getUser() {
        return user;
    }

    /**
     * The user a subscription filters on; handle and domain are empty for a subscription with no user.
     */
    public static class SubscribedUser {
        private String handle;
        private String domain;

        public String getHandle() {
            return handle;
        }

        public String getDomain() {
            return domain;
        }
    }
}
