// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dao;

import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.zephyr.platform.dal.api.objectapi.AusAttribute;
import com.jaltatia.zephyr.platform.dal.api.objectapi.AusService;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInData;

/**
 * Stand-in for the platform's service data: the services of a service template
 * (template.&lt;id&gt;=name/version,... in the stand-in data) and the attributes of the deployed service.
 */
public class AusServiceDAO extends DataMgr {
    public List<AusService> getAllServices(Long serviceTemplateId) {
        List<AusService> services = new ArrayList<>();
        for (String service : StandInData.list("template." + serviceTemplateId)) {
            String[] nameAndVersion = service.split("/");
            services.add(new AusService(nameAndVersion[0], nameAndVersion[1]));
        }
        return services;
    }

    /**
     * An administrator's part: changes an attribute of the deployed service (null removes it)
     * and tells the registered listeners.
     */
    public void setServiceAttribute(String attribute, String value) {
        String oldValue = StandInData.set("attribute." + attribute, value);
        fireObjectChanged(oldValue == null ? null : new AusAttribute(attribute, oldValue),
                value == null ? null : new AusAttribute(attribute, value));
    }
}
