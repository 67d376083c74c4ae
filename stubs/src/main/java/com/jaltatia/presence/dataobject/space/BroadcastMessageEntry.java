// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.dataobject.space;

import java.util.Set;

/**
 * Stand-in for the presence server's data grid entry of a broadcast instant message.
 */
public class BroadcastMessageEntry {
    private String body;
    private Set<String> recipients;
    private String header;
    private String senderUri;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Set<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(Set<String> recipients) {
        this.recipients = recipients;
    }

    public String xgetHeader() {
        return header;
    }

    public void xsetHeader(String header) {
        this.header = header;
    }

    public String xgetSenderUri() {
        return senderUri;
    }

    public void xsetSenderUri(String senderUri) {
        this.senderUri = senderUri;
    }
}
