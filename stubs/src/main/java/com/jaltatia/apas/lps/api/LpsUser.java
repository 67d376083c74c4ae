// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.Presentity;

/**
 * Stand-in for the presence server: a user it knows, of this enterprise (internal) or federated (external).
 */
public interface LpsUser extends Presentity {
    boolean isInternal();
}
