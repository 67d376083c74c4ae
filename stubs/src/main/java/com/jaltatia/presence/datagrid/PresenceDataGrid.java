package com.jaltatia.presence.datagrid;

import com.jaltatia.presence.datagrid.common.DataGridException;

/**
 * Stand-in for the presence server's data grid API.
 */
public interface PresenceDataGrid {
    void write(Object entry) throws DataGridException;
}
