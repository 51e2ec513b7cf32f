package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * Stand-in for the host's API: what the host asks of every database provider.
 */
public interface DBPDataSourceProvider {
    String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException;
}
