package com.jaltatia.zephyr.platform.dm;

/**
 * Stand-in for the platform's data manager listener: told of each change of the data it listens to.
 */
public abstract class AbstractDMListener {
    public abstract void objectChanged(Object oldObject, Object newObject);
}
