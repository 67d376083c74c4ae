package com.jaltatia.asm.datamgr.objectapi;

/**
 * Stand-in for the platform's SIP entity of this node.
 */
public class SIPEntity {
    private final String fqdnoripaddr;

    public SIPEntity(String fqdnoripaddr) {
        this.fqdnoripaddr = fqdnoripaddr;
    }

    public String getFqdnoripaddr() {
        return fqdnoripaddr;
    }
}
