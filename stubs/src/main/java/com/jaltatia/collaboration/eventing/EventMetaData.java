// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's eventing: the metadata that a published event is filtered on
 * (user, criteria values) and that subscribers read (producer, correlation id).
 */
public class EventMetaData {
    private String producerName;
    private String producerVersion;
    private String user;
    private String correlationId;
    private final Map<String, String> values = new HashMap<>();

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public void setProducerVersion(String producerVersion) {
        this.producerVersion = producerVersion;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
