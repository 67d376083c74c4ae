// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the payload of the IM events.
 */
public class IMReceivedEvent {
    private String senderAddress;
    private String senderAddressType;
    private String recipientAddress;
    private String recipientAddressType;
    private String threadId;
    private String message;
    private String type;

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getSenderAddressType() {
        return senderAddressType;
    }

    public void setSenderAddressType(String senderAddressType) {
        this.senderAddressType = senderAddressType;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    public String getRecipientAddressType() {
        return recipientAddressType;
    }

    public void setRecipientAddressType(String recipientAddressType) {
        this.recipientAddressType = recipientAddressType;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
