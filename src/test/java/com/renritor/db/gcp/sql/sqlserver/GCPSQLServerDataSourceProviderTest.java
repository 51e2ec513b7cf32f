package com.renritor.db.gcp.sql.sqlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.example.HostExample;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.junit.jupiter.api.Test;

class GCPSQLServerDataSourceProviderTest {
    @Test
    void urlIsTheDriverTemplateFilledNotTheInheritedUrl() throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("p:r:i");
        configuration.setHostPort("1433");
        configuration.setDatabaseName("appdb");
        String url = new GCPSQLServerDataSourceProvider().getConnectionURL(
            new HostExample.HostDriver("gcp-sqlserver-jdbc", null, "jdbc:sqlserver://localhost[:{port}];databaseName={database};socketFactoryClass=F", null),
            configuration);
        assertEquals("jdbc:sqlserver://localhost:1433;databaseName=appdb;socketFactoryClass=F", url);
    }
}
