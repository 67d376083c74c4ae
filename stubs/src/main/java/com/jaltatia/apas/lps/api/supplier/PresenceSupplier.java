// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

/**
 * Stand-in for the presence server: a user's side, publishing its own presence document.
 */
public class PresenceSupplier {
    private final User user;
    private final LPSProviderImpl server;

    public PresenceSupplier(User user, LPSProviderImpl server) {
        this.user = user;
        this.server = server;
    }

    public void publish(String presenceDocument, int expiresInSeconds) throws ServiceException {
        server.publish(user, presenceDocument);
    }
}
