// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the payload of a PRESENCE_UPDATED event.
 */
public class PresenceUpdatedEvent {
    private String presentity;
    private String presentityAddressType;
    private PresencePersonState state;
    private String pidf;

    public String getPresentity() {
        return presentity;
    }

    public void setPresentity(String presentity) {
        this.presentity = presentity;
    }

    public String getPresentityAddressType() {
        return presentityAddressType;
    }

    public void setPresentityAddressType(String presentityAddressType) {
        this.presentityAddressType = presentityAddressType;
    }

    public PresencePersonState getState() {
        return state;
    }

    public void setState(PresencePersonState state) {
        this.state = state;
    }

    public String getPidf() {
        return pidf;
    }

    public void setPidf(String pidf) {
        this.pidf = pidf;
    }
}
