// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.ems.mgmt.quantum;

/**
 * Stand-in for an SSO token (sign-in service, not rebuilt): a principal and a token id.
 */
public class SsoToken {
    private final String principal;
    private final String ssoTokenId;

    public SsoToken(String principal, String ssoTokenId) {
        this.principal = principal;
        this.ssoTokenId = ssoTokenId;
    }

    public Object getPrincipal() {
        return principal;
    }

    public String getSsoTokenId() {
        return ssoTokenId;
    }
}
