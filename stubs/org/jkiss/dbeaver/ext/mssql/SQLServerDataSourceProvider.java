package org.jkiss.dbeaver.ext.mssql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.utils.CommonUtils;

/**
 * Stand-in for the host's API: the host's SQL Server provider, which builds its own URL and
 * ignores the driver's template.
 */
public class SQLServerDataSourceProvider implements DBPDataSourceProvider {
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(connectionInfo.getHostName());
        if (CommonUtils.isNotEmpty(connectionInfo.getHostPort())) {
            url.append(':').append(connectionInfo.getHostPort());
        }
        if (CommonUtils.isNotEmpty(connectionInfo.getDatabaseName())) {
            url.append(";databaseName=").append(connectionInfo.getDatabaseName());
        }
        return url.toString();
    }
}
