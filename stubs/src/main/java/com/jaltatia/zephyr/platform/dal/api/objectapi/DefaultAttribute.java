// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dal.api.objectapi;

/**
 * Stand-in for the platform's data object: the enterprise default of a service attribute.
 */
public class DefaultAttribute {
    private final String attributeName;
    private final String defaultEnterpriseValue;

    public DefaultAttribute(String attributeName, String defaultEnterpriseValue) {
        this.attributeName = attributeName;
        this.defaultEnterpriseValue = defaultEnterpriseValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getDefaultEnterpriseValue() {
        return defaultEnterpriseValue;
    }

    @Override
    public String toString() {
        return attributeName + "=" + defaultEnterpriseValue;
    }
}
