// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package org.openspaces.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a GigaSpaces space proxy (GigaSpaces is not served): the entries written to one space,
 * in memory; writes fail once the space is closed.
 */
public class GigaSpace {
    private final String name;
    private final List<Object> entries = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    GigaSpace(String name) {
        this.name = name;
    }

    public void write(Object entry) {
        if (closed) {
            throw new IllegalStateException("space " + name + " is closed");
        }
        entries.add(entry);
    }

    /** The entries of that type written to the space. */
    public <T> List<T> readMultiple(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object entry : entries) {
            if (type.isInstance(entry)) {
                found.add(type.cast(entry));
            }
        }
        return found;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return "GigaSpace[" + name + (closed ? ", closed]" : "]");
    }
}
