// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.datagrid;

import com.jaltatia.presence.datagrid.common.DataGridException;

/**
 * Stand-in for the presence server's data grid API.
 */
public interface PresenceDataGrid {
    void write(Object entry) throws DataGridException;
}
