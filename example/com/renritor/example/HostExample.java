package com.renritor.example;

import com.renritor.db.gcp.auth.AuthModelGoogleSQL;
import com.renritor.db.gcp.sql.mysql.GCPMySQLDataSourceProvider;
import com.renritor.db.gcp.sql.postgres.GCPPostgreDataSourceProvider;
import com.renritor.db.gcp.sql.sqlserver.GCPSQLServerDataSourceProvider;
import com.renritor.net.auth.gcp.AuthModelGCPAccessTokenCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeMap;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPDriverLoader;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/**
 * Does the host's part of a Cloud SQL connection: it makes the driver and the connection from its
 * arguments, authenticates through the plug-in, prints the JDBC URL and connection properties, and
 * ends the authentication. It opens no JDBC connection, which would need Cloud SQL itself.
 */
public class HostExample {
    private static final String USAGE = "Arguments: DRIVER_ID PROJECT:REGION:INSTANCE DATABASE SERVICE_ACCOUNT|ACCESS_TOKEN"
        + " KEY_FILE|KEY|TOKEN [gcp.iam_auth=true] [socketFactoryConstructorArg=ARG]";

    /**
     * A driver as the host knows it: the URL template points the JDBC driver at the Cloud SQL
     * connector's socket factory. The tests take it too, as their host's driver.
     */
    public record HostDriver(String id, String driverClassName, String urlTemplate, DBPDataSourceProvider provider) implements DBPDriver {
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
            return monitor -> {
                try {
                    return Class.forName(driverClassName).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new DBException("Cannot load driver " + driverClassName, e);
                }
            };
        }
    }

    public static void main(String[] args) {
        try {
            connectAndDisconnect(args);
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage() + (e.getCause() == null ? "" : ": " + e.getCause().getMessage()));
            System.exit(1);
        }
    }

    private static void connectAndDisconnect(String[] args) throws DBException {
        if (args.length < 4) {
            throw new IllegalArgumentException(USAGE);
        }
        HostDriver driver = switch (args[0]) {
            case "gcp-mysql-jdbc" -> new HostDriver(args[0], "com.mysql.cj.jdbc.Driver",
                "jdbc:mysql:///{database}?socketFactory=com.google.cloud.sql.mysql.SocketFactory", new GCPMySQLDataSourceProvider());
            case "gcp-postgresql-jdbc" -> new HostDriver(args[0], "org.postgresql.Driver",
                "jdbc:postgresql:///{database}?socketFactory=com.google.cloud.sql.postgres.SocketFactory", new GCPPostgreDataSourceProvider());
            case "gcp-sqlserver-jdbc" -> new HostDriver(args[0], "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "jdbc:sqlserver://localhost;databaseName={database};socketFactoryClass=com.google.cloud.sql.sqlserver.SocketFactory",
                new GCPSQLServerDataSourceProvider());
            default -> throw new IllegalArgumentException("Unknown driver id " + args[0] + ". " + USAGE);
        };
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args[1]);
        configuration.setDatabaseName(args[2]);

        AuthModelGoogleSQL authModel = new AuthModelGoogleSQL();
        AuthModelGCPAccessTokenCredentials credentials = authModel.createCredentials();
        credentials.setAuthType(GCPAuthType.valueOf(args[3]));
        // A missing value is an empty one, as an empty field of the host's form would be.
        String credentialValue = args.length > 4 && args[4] != null ? args[4] : "";
        if (credentials.getAuthType() == GCPAuthType.ACCESS_TOKEN) {
            credentials.setAccessToken(credentialValue);
        } else if (Files.isRegularFile(Path.of(credentialValue))) {
            credentials.setServiceAccountConfigPath(credentialValue);
        } else {
            credentials.setServiceAccountConfig(credentialValue);
        }

        Properties connProperties = new Properties();
        for (int i = 5; i < args.length; i++) {
            String[] option = args[i].split("=", 2);
            switch (option.length == 2 ? option[0] : args[i]) {
                case "gcp.iam_auth" -> configuration.getAuthProperties().put(option[0], option[1]);
                case "socketFactoryConstructorArg" -> connProperties.setProperty(option[0], option[1]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i] + ". " + USAGE);
            }
        }

        DBPDataSourceContainer container = () -> driver;
        DBPDataSource dataSource = () -> container;
        authModel.initAuthentication(new VoidProgressMonitor(), dataSource, credentials, configuration, connProperties);
        System.out.println(driver.provider().getConnectionURL(driver, configuration));
        new TreeMap<>(connProperties).forEach((name, value) -> System.out.println(name + "=" + value));
        authModel.endAuthentication(container, configuration, connProperties);
        System.out.println("Connection closed: connector " + connProperties.getProperty("cloudSqlNamedConnector") + " released");
    }
}
