// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.zephyr.platform.dm;

/**
 * Stand-in for the platform's data manager listener: told of each change of the data it listens to.
 */
public abstract class AbstractDMListener {
    public abstract void objectChanged(Object oldObject, Object newObject);
}
