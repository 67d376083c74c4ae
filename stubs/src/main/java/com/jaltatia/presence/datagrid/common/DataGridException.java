// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.datagrid.common;

/**
 * Stand-in for the presence server's data grid error.
 */
public class DataGridException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataGridException(String message, Throwable cause) {
        super(message, cause);
    }
}
