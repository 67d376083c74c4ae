// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the presence server: a watcher's side, querying and subscribing to presentities' presence.
 * A presentity that blocks the watcher answers ACCESS_BLOCKED, unless the watcher is privileged.
 */
public class PresenceConsumer {
    private final User watcher;
    private final LPSProviderImpl server;

    public PresenceConsumer(User watcher, LPSProviderImpl server) {
        this.watcher = watcher;
        this.server = server;
    }

    public List<PresenceResponse> getPresence(List<User> presentities, Level level, boolean privileged) {
        List<PresenceResponse> responses = new ArrayList<>();
        for (User presentity : presentities) {
            if (!privileged && server.isBlocked(presentity, watcher)) {
                responses.add(new PresenceResponse(PresenceResponse.ResultCode.ACCESS_BLOCKED, null));
            } else {
                responses.add(new PresenceResponse(PresenceResponse.ResultCode.OK, server.getPresenceDocument(presentity)));
            }
        }
        return responses;
    }

    public Subscription createSubscription(User presentity, Level level, PresenceListener listener, boolean privileged) {
        return new Subscription(presentity, watcher, listener, privileged, server);
    }
}
