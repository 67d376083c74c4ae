// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the presence server's servlet helpers.
 */
public final class HttpServletUtils {
    private static final String FORWARDED_FOR = "X-Forwarded-For";

    private HttpServletUtils() {
    }

    /** The client's address: the first of X-Forwarded-For when a proxy set it, else the peer's. */
    public static String getRemoteClientIP(HttpServletRequest request) {
        String forwardedFor = request.getHeader(FORWARDED_FOR);
        if (forwardedFor != null && !forwardedFor.trim().isEmpty()) {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    public static boolean isLocalHost(String address) {
        try {
            return address != null && InetAddress.getByName(address).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
