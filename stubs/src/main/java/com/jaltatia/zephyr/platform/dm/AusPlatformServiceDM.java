// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dm;

import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.collaboration.data.api.AddressType;

import stubs.StandInData;

/**
 * Stand-in for the platform's per-user service attributes:
 * userattribute.&lt;service&gt;/&lt;handle&gt;/&lt;attribute&gt; in the stand-in data.
 */
public class AusPlatformServiceDM extends DataMgr {
    public String getServiceAttribute(String handle, AddressType addressType, String serviceName, String attribute) {
        return StandInData.get("userattribute." + serviceName + "/" + handle + "/" + attribute);
    }
}
