// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: a person's presence state, named by the presence document's activity;
 * AUTOMATIC leaves the state to the presence server, UNKNOWN is a presence no longer known.
 */
public enum PresencePersonState {
    AVAILABLE, AWAY, BUSY, OFFLINE, AUTOMATIC, UNKNOWN;

    /** The state of an activity; UNKNOWN for a document that names none. */
    public static PresencePersonState fromValue(String activity) {
        return activity == null ? UNKNOWN : valueOf(activity.toUpperCase());
    }
}
