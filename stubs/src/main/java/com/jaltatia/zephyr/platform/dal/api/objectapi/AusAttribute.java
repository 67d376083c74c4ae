// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api.objectapi;

/**
 * Stand-in for the platform's data object: a service attribute of a service.
 */
public class AusAttribute {
    private final String name;
    private final String value;

    public AusAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
