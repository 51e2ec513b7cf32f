package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * Stand-in for the host's API: a JDBC driver as the host describes it.
 */
public interface DBPDriver {
    String getId();

    String getUrlTemplate();

    DBPDriverLoader getDriverLoader(DBPDataSourceContainer dataSourceContainer);
}
