// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server's person activities, as written in a presence document.
 */
public enum Activity {
    AVAILABLE("available"),
    AWAY("away"),
    BUSY("busy"),
    OFFLINE("offline");

    private final String activity;

    Activity(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }
}
