// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.data.api.model;

/**
 * Stand-in for the platform's user data: the user's default comm profile set.
 */
public class UserDataAttribute {
    private final Long defCommProfileID;

    public UserDataAttribute(Long defCommProfileID) {
        this.defCommProfileID = defCommProfileID;
    }

    public Long getDefCommProfileID() {
        return defCommProfileID;
    }
}
