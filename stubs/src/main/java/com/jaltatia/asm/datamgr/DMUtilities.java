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
