// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dao;

import com.jaltatia.asm.datamgr.DataMgr;

import stubs.StandInData;

/**
 * Stand-in for the platform's data of this service instance: this node's address (node.ip of the stand-in data).
 */
public class AusInstanceDAO extends DataMgr {
    public String getMyIp() {
        return StandInData.get("node.ip");
    }
}
