/*
 * Value object for one watcher's subscription to one presentity's presence, carrying a correlation
 * id. Equality covers presentity, watcher and correlation id, but matching looks only at the
 * presentity and, for the typed check, only accepts PRESENCE_UPDATED.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class PsPresenceEventSubscription extends PsEventSubscription {
    private final User presentity;
    private final User watcher;
    private final String correlationId;

    public PsPresenceEventSubscription(User presentity, User watcher, String correlationId) {
        this.presentity = presentity;
        this.watcher = watcher;
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * The correlation id is left out of the hash but included in equals. Two subscriptions that
     * differ only in correlation id therefore share a hash yet are unequal, which still keeps the
     * equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        // equals and hashCode from apache-commons-lang
        return new HashCodeBuilder().append(presentity).append(watcher).toHashCode();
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
        PsPresenceEventSubscription other = (PsPresenceEventSubscription) obj;
        return new EqualsBuilder().append(presentity, other.presentity).append(watcher, other.watcher)
                .append(correlationId, other.correlationId).isEquals();
    }

    @Override
    public String toString() {
        // ToString method from apache-commons-lang
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Only the presentity is compared; the watcher and the correlation id play no part, and a null
     * user never matches.
     */
    @Override
    public boolean matchUser(LpsUser userToMatch) {
        return userToMatch != null && userToMatch.equals(presentity);
    }

    /**
     * Any type other than PRESENCE_UPDATED fails at once, before the user is compared.
     */
    @Override
    public boolean matchUserAndType(LpsUser userToMatch, PresenceAndImEventType typeToMatch) {
        return PresenceAndImEventType.PRESENCE_UPDATED.equals(typeToMatch) && userToMatch != null
                && userToMatch.equals(presentity);
    }
}
