// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.businessdata.api;

import stubs.StandInData;

/**
 * Stand-in for the platform's service data: the current service attributes of a service
 * (the stand-in keeps encrypted attributes in the clear).
 */
public class ServiceData {
    public ServiceData() {
    }

    public String getServiceAttribute(String attribute) {
        return StandInData.get("attribute." + attribute);
    }

    public String getServiceEncryptedAttribute(String attribute) {
        return getServiceAttribute(attribute);
    }
}
