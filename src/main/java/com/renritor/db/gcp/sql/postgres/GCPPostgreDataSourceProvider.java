/*
 * Subclasses the PostgreSQL provider with no overrides, so it behaves identically.
 */
package com.renritor.db.gcp.sql.postgres;

import org.jkiss.dbeaver.ext.postgresql.PostgreDataSourceProvider;

public class GCPPostgreDataSourceProvider extends PostgreDataSourceProvider {
}
