/*
 * Subclasses the MySQL provider with no overrides, so it behaves identically.
 */
package com.renritor.db.gcp.sql.mysql;

import org.jkiss.dbeaver.ext.mysql.MySQLDataSourceProvider;

public class GCPMySQLDataSourceProvider extends MySQLDataSourceProvider {
}
