// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.impl;

/**
 * Stand-in for the presence server: the id of a user of this enterprise.
 */
public class UserIDImpl {
    private final Long id;
    private final String loginName;

    public UserIDImpl(Long id, String loginName) {
        this.id = id;
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    @Override
    public String toString() {
        return id + ":" + loginName;
    }
}
