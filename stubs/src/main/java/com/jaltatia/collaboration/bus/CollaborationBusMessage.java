// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.bus;

/**
 * Stand-in for the collaboration bus: a message, its header and its body.
 */
public class CollaborationBusMessage {
    private final CollaborationBusMessageHeader header;
    private final byte[] body;

    public CollaborationBusMessage(CollaborationBusMessageHeader header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public CollaborationBusMessageHeader getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }
}
