package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * Stand-in for the host's API: a saved connection.
 */
public interface DBPDataSourceContainer {
    DBPDriver getDriver();
}
