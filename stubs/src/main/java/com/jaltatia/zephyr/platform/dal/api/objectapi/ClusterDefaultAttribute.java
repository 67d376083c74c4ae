// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api.objectapi;

/**
 * Stand-in for the platform's data object: a cluster-level override of a service attribute.
 */
public class ClusterDefaultAttribute {
    private final String attributeName;
    private final String clusterOverrideValue;

    public ClusterDefaultAttribute(String attributeName, String clusterOverrideValue) {
        this.attributeName = attributeName;
        this.clusterOverrideValue = clusterOverrideValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getClusterOverrideValue() {
        return clusterOverrideValue;
    }

    @Override
    public String toString() {
        return attributeName + "=" + clusterOverrideValue;
    }
}
