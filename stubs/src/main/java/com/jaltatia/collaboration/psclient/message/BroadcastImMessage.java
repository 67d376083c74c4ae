// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the content of a BROADCAST_IM request (JSON); recipients are comma-separated
 * presence handles (user@domain) or domains.
 */
public class BroadcastImMessage {
    private String from;
    private String header;
    private String body;
    private String recipients;
    private RecipientsType recipientsType;

    public String getFrom() {
        return from;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getRecipients() {
        return recipients;
    }

    public RecipientsType getRecipientsType() {
        return recipientsType;
    }

    public enum RecipientsType {
        PRESENCE_HANDLES, PRESENCE_DOMAINS
    }
}
