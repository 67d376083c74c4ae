// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.asm.datamgr;

import stubs.StandInData;

/**
 * Stand-in for the platform's utilities: the address of the SMGR management server, from the stand-in data file.
 */
public final class DMUtilities {
    private DMUtilities() {
    }

    public static String getSMGRIpAddr() {
        return StandInData.get("smgr.address");
    }
}
