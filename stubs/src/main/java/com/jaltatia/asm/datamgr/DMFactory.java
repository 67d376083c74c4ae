// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.asm.datamgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's data manager factory: one data manager of each type, over the stand-in data.
 */
public final class DMFactory {
    private static final DMFactory INSTANCE = new DMFactory();
    private final Map<Class<?>, Object> dataMgrs = new ConcurrentHashMap<>();

    private DMFactory() {
    }

    public static DMFactory getInstance() {
        return INSTANCE;
    }

    public <T> T getDataMgr(Class<T> type) {
        return type.cast(dataMgrs.computeIfAbsent(type, DMFactory::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no data manager " + type.getName(), e);
        }
    }

    /**
     * Ends this service's use of the data managers: their listeners are no longer told of changes.
     */
    public void unRegister() {
        for (Object dataMgr : dataMgrs.values()) {
            if (dataMgr instanceof DataMgr) {
                ((DataMgr) dataMgr).unregisterListeners();
            }
        }
    }
}
