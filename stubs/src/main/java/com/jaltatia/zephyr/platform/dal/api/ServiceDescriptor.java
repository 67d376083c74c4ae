// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api;

/**
 * Stand-in for the platform's descriptor of the deployed service: its name and version.
 */
public class ServiceDescriptor {
    private final String name;
    private final String version;

    public ServiceDescriptor(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
