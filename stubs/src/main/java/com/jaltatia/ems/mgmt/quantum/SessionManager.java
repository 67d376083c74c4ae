// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.ems.mgmt.quantum;

import java.util.UUID;

/**
 * Stand-in for the SSO session manager (sign-in service, not rebuilt): gives the system account a token.
 */
public class SessionManager {
    public SsoToken getSystemAccountContext() {
        return new SsoToken("system", UUID.randomUUID().toString());
    }
}
