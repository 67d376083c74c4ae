// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.asm.datamgr;

import com.jaltatia.zephyr.platform.dm.AbstractDMListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's data managers: the listeners told of each change of the managed data.
 */
public abstract class DataMgr {
    private final List<AbstractDMListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(AbstractDMListener listener) {
        listeners.add(listener);
    }

    protected void unregisterListeners() {
        listeners.clear();
    }

    protected void fireObjectChanged(Object oldObject, Object newObject) {
        for (AbstractDMListener listener : listeners) {
            listener.objectChanged(oldObject, newObject);
        }
    }
}
