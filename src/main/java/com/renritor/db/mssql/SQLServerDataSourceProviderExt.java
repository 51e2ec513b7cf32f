package com.renritor.db.mssql;

import org.jkiss.dbeaver.ext.mssql.SQLServerDataSourceProvider;

/**
 * The product's own base for SQL Server providers, over the host's provider.
 */
public class SQLServerDataSourceProviderExt extends SQLServerDataSourceProvider {
}
