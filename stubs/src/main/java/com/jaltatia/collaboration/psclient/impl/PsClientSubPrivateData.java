// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PS client library: the private data that the PS client attaches to its eventing
 * subscriptions (presentitiesKey: the set of presentities, subToFedKey: subscribe to external users too).
 */
public class PsClientSubPrivateData {
    private final Map<String, Object> data = new HashMap<>();

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }
}
