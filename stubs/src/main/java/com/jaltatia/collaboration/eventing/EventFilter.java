// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's eventing: what a subscription filters on, the user and criteria
 * (such as watcher, threadId or psc_node), and its correlation id.
 */
public class EventFilter {
    private final String user;
    private final String correlationId;
    private final Map<String, String> criterionMap;

    public EventFilter(String user, String correlationId, Map<String, String> criterionMap) {
        this.user = user;
        this.correlationId = correlationId;
        this.criterionMap = criterionMap == null ? new HashMap<String, String>() : criterionMap;
    }

    public String getUser() {
        return user;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Map<String, String> getCriterionMap() {
        return criterionMap;
    }

    /** Whether an event with that metadata passes: the same user, if one is set, and the same criteria values it carries. */
    public boolean matches(EventMetaData metaData) {
        if (user != null && !user.isEmpty() && !user.equals(metaData.getUser())) {
            return false;
        }
        for (Map.Entry<String, String> criterion : criterionMap.entrySet()) {
            String value = metaData.getValues().get(criterion.getKey());
            if (value != null && !value.equals(criterion.getValue())) {
                return false;
            }
        }
        return true;
    }
}
