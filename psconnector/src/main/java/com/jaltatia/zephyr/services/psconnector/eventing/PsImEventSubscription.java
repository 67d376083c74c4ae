/*
 * Value object that keys an IM subscription by user and event type, used as a multimap key and
 * value by the IM subscription handler. Equality and hashing use exactly these two fields, so a
 * fresh instance built from the same pair finds and removes an entry stored earlier.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class PsImEventSubscription extends PsEventSubscription {
    private final LpsUser user;
    private final PresenceAndImEventType eventType;

    public PsImEventSubscription(LpsUser user, PresenceAndImEventType eventType) {
        this.user = user;
        this.eventType = eventType;
    }

    public final LpsUser getUser() {
        return user;
    }

    public final PresenceAndImEventType getEventType() {
        return eventType;
    }

    /**
     * Built from the same two fields that equals compares, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        // equals and hashCode from apache-commons-lang
        return new HashCodeBuilder().append(user).append(eventType).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // equals and hashCode from apache-commons-lang
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PsImEventSubscription other = (PsImEventSubscription) obj;
        return new EqualsBuilder().append(user, other.user).append(eventType, other.eventType).isEquals();
    }

    @Override
    public String toString() {
        // ToString method from apache-commons-lang
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * A null user never matches; otherwise the stored user must be equal to the given one.
     */
    @Override
    public boolean matchUser(LpsUser userToMatch) {
        return userToMatch != null && userToMatch.equals(user);
    }

    /**
     * The event type is checked first, then the user with the same null-safe rule as matchUser.
     */
    @Override
    public boolean matchUserAndType(LpsUser userToMatch, PresenceAndImEventType typeToMatch) {
        return eventType.equals(typeToMatch) && userToMatch != null && userToMatch.equals(user);
    }
}
