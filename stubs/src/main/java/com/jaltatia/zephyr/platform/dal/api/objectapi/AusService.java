// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api.objectapi;

/**
 * Stand-in for the platform's data object: a service of a service template.
 */
public class AusService {
    private final String name;
    private final String version;

    public AusService(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return name + "=" + version;
    }
}
