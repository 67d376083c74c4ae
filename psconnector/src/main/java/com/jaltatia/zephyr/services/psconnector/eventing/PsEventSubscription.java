/*
 * Key type of the handlers' subscription multimaps; the manager filters entries with these match
 * methods when queried by login name.
 */
package com.jaltatia.zephyr.services.psconnector.eventing;

import com.jaltatia.apas.lps.api.LpsUser;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;

public abstract class PsEventSubscription {
    public abstract boolean matchUser(LpsUser user);
    public abstract boolean matchUserAndType(LpsUser user, PresenceAndImEventType type);
}
