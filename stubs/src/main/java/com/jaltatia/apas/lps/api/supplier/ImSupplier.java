// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;

import java.util.List;

/**
 * Stand-in for the presence server: a user's side, sending instant messages.
 */
public class ImSupplier {
    private final LPSProviderImpl server;

    public ImSupplier(LPSProviderImpl server) {
        this.server = server;
    }

    public void sendMessage(ImEntity from, List<String> receivers, String threadId, String body) {
        for (String receiver : receivers) {
            server.deliverMessage(from.getName(), receiver, threadId, body);
        }
    }
}
