// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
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
