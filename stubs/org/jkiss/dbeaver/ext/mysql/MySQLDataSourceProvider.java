package org.jkiss.dbeaver.ext.mysql;

import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.DatabaseURL;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * Stand-in for the host's API: the host's MySQL provider, which fills the driver's URL template.
 */
public class MySQLDataSourceProvider implements DBPDataSourceProvider {
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return DatabaseURL.generateUrlByTemplate(driver, connectionInfo);
    }
}
