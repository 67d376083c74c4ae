// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server: the chat thread in which its owner received a message.
 */
public class ImSession {
    private final String owner;
    private final String threadId;

    public ImSession(String owner, String threadId) {
        this.owner = owner;
        this.threadId = threadId;
    }

    public String getOwner() {
        return owner;
    }

    public String getThreadId() {
        return threadId;
    }

    @Override
    public String toString() {
        return "ImSession[" + owner + ", " + threadId + "]";
    }
}
