// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.datagrid;

import com.jaltatia.presence.datagrid.common.DataGridException;

import org.openspaces.core.GigaSpace;

/**
 * Stand-in for the presence server's data grid over a space.
 */
public class PresenceDataGridImpl implements PresenceDataGrid {
    private final GigaSpace gigaSpace;

    public PresenceDataGridImpl(GigaSpace gigaSpace) {
        this.gigaSpace = gigaSpace;
    }

    public GigaSpace getGigaSpace() {
        return gigaSpace;
    }

    @Override
    public void write(Object entry) throws DataGridException {
        try {
            gigaSpace.write(entry);
        } catch (RuntimeException e) {
            throw new DataGridException("write to " + gigaSpace + " failed", e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + gigaSpace + "]";
    }
}
