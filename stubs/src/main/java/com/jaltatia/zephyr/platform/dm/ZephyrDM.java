// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dm;

import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.asm.datamgr.objectapi.SIPEntity;

import stubs.StandInData;

/**
 * Stand-in for the platform's data of this node: its SIP entity, at node.ip of the stand-in data.
 */
public class ZephyrDM extends DataMgr {
    public SIPEntity getMySIPEntity() {
        return new SIPEntity(StandInData.get("node.ip"));
    }
}
