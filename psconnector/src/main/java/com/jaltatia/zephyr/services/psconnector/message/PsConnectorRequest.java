/*
 * A mutable bean that Gson maps to and from the request JSON field by field, with toString listing
 * every field by reflection.
 */
package com.jaltatia.zephyr.services.psconnector.message;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A request that an app sends to the PS connector over the collaboration bus, as JSON.
 */
public class PsConnectorRequest {
    /**
     * The response echoes this sequence id back.
     */
    private String seqId;
    /**
     * One or more target addresses; an IM may name several, separated by "; ".
     */
    private String to;
    private String from;
    /**
     * GET, SET, FORWARD_IM or BROADCAST_IM, applied to the PRESENCE or IM type.
     */
    private String action;
    private String type;
    private String content;

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
