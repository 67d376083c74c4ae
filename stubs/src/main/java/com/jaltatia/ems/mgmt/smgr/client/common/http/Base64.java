// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.ems.mgmt.smgr.client.common.http;

/**
 * Stand-in for the SMGR client's Base64 encoder, handing on to the JDK's.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
