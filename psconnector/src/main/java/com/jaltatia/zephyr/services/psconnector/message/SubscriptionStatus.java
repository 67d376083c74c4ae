/*
 * A mutable bean holding a subscription id, a status and a reason, whose toString lists all three
 * by reflection.
 */
package com.jaltatia.zephyr.services.psconnector.message;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Payload of the SUBSCRIPTION_STATUS event by which the PS connector accepts or rejects a subscription.
 */
public class SubscriptionStatus {
    private String subscriptionId;
    private String status;
    private String reason;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // reflectionToString reads the fields directly, so a field added later appears here
        // without any change to this method.
        return ToStringBuilder.reflectionToString(this);
    }
}
