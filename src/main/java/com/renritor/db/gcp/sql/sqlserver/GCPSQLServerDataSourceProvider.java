/*
 * Extends the SQL Server provider and changes only how the connection URL is built.
 */
package com.renritor.db.gcp.sql.sqlserver;

import com.renritor.db.mssql.SQLServerDataSourceProviderExt;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DatabaseURL;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class GCPSQLServerDataSourceProvider extends SQLServerDataSourceProviderExt {
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        // The URL comes only from the driver's URL template and the connection settings, bypassing
        // the inherited URL construction.
        return DatabaseURL.generateUrlByTemplate(driver, connectionInfo);
    }
}
