// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package org.openspaces.core;

import org.openspaces.core.space.UrlSpaceConfigurer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for GigaSpaces (not served): the proxy of the space that a URL names; one space per space name
 * and locators, shared by every proxy of it in this process.
 */
public class GigaSpaceConfigurer {
    private static final Map<String, GigaSpace> SPACES = new ConcurrentHashMap<>();
    private final UrlSpaceConfigurer spaceConfigurer;

    public GigaSpaceConfigurer(UrlSpaceConfigurer spaceConfigurer) {
        this.spaceConfigurer = spaceConfigurer;
    }

    public GigaSpace gigaSpace() {
        String key = spaceConfigurer.getSpaceKey();
        GigaSpace space = SPACES.get(key);
        if (space == null || space.isClosed()) {
            space = new GigaSpace(key);
            SPACES.put(key, space);
        }
        return space;
    }
}
