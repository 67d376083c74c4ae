// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: an instant message of a SET IM or FORWARD_IM request (JSON).
 */
public class InstantMessage {
    private String from;
    private String thread;
    private String body;

    public String getFrom() {
        return from;
    }

    public String getThread() {
        return thread;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "InstantMessage[from=" + from + ", thread=" + thread + ", body=" + body + "]";
    }
}
