package com.renritor.db.gcp;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPDriverLoader;

/**
 * The host's part in tests: a driver whose loader gives an object of the test class path, where
 * the real Cloud SQL connector registry lives.
 */
public class TestHost {
    public static DBPDriver driver(String id, String urlTemplate) {
        return new DBPDriver() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getUrlTemplate() {
                return urlTemplate;
            }

            @Override
            public DBPDriverLoader getDriverLoader(DBPDataSourceContainer dataSourceContainer) {
                return monitor -> this;
            }
        };
    }

    public static DBPDataSource dataSource(String driverId) {
        DBPDriver driver = driver(driverId, null);
        return () -> () -> driver;
    }
}
