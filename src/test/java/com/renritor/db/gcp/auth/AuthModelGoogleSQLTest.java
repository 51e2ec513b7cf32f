package com.renritor.db.gcp.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.cloud.sql.ConnectorRegistry;
import com.renritor.db.gcp.TestHost;
import com.renritor.net.auth.gcp.AuthModelGCPAccessTokenCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthModelGoogleSQLTest {
    private static final String INSTANCE = "p:r:i";

    private final AuthModelGoogleSQL authModel = new AuthModelGoogleSQL();
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private final AuthModelGCPAccessTokenCredentials credentials = authModel.createCredentials();

    AuthModelGoogleSQLTest() {
        configuration.setHostName(INSTANCE);
    }

    /**
     * Connects and disconnects as the host does; the connector calls the supplier on registration,
     * so a connect that returns proves the supplier built credentials.
     */
    private Properties connect(String driverId, Properties connProperties) throws DBException {
        DBPDataSource dataSource = TestHost.dataSource(driverId);
        authModel.initAuthentication(null, dataSource, credentials, configuration, connProperties);
        authModel.endAuthentication(dataSource.getContainer(), configuration, connProperties);
        return connProperties;
    }

    @Test
    void connectRegistersANamedConnectorAndDisconnectClosesIt() throws Exception {
        credentials.setServiceAccountConfig(TestHost.serviceAccountJson());
        Properties connProperties = new Properties();
        DBPDataSource dataSource = TestHost.dataSource("gcp-postgresql-jdbc");
        authModel.initAuthentication(null, dataSource, credentials, configuration, connProperties);
        String connectorName = connProperties.getProperty("cloudSqlNamedConnector");
        assertEquals(INSTANCE, connProperties.getProperty("cloudSqlInstance"));
        assertTrue(connectorName.startsWith("dbeaver-gcp-sql-"));
        assertFalse(connProperties.containsKey("enableIamAuth") || connProperties.containsKey("password"));

        authModel.endAuthentication(dataSource.getContainer(), configuration, connProperties);
        assertThrows(IllegalArgumentException.class, () -> ConnectorRegistry.close(connectorName));
    }

    @Test
    void iamAuthAddsTheIamProperties() throws Exception {
        credentials.setServiceAccountConfig(TestHost.serviceAccountJson());
        configuration.getAuthProperties().put("gcp.iam_auth", "true");
        Properties connProperties = connect("gcp-mysql-jdbc", new Properties());
        assertEquals("true", connProperties.getProperty("enableIamAuth"));
        assertEquals("disable", connProperties.getProperty("sslmode"));
        assertEquals("password", connProperties.getProperty("password"));
    }

    @Test
    void base64KeyAndKeyFileRegister(@TempDir Path directory) throws Exception {
        byte[] key = TestHost.serviceAccountJson().getBytes(StandardCharsets.UTF_8);
        credentials.setServiceAccountConfig(Base64.getMimeEncoder().encodeToString(key));
        assertTrue(connect("gcp-mysql-jdbc", new Properties()).containsKey("cloudSqlNamedConnector"));

        credentials.setServiceAccountConfig(null);
        credentials.setServiceAccountConfigPath(Files.write(directory.resolve("key.json"), key).toString());
        assertTrue(connect("gcp-mysql-jdbc", new Properties()).containsKey("cloudSqlNamedConnector"));
    }

    /**
     * The key file path is missing, so only a token that reaches the supplier lets it build
     * credentials.
     */
    @Test
    void accessTokenIsHandedOn() throws Exception {
        credentials.setAuthType(GCPAuthType.ACCESS_TOKEN);
        credentials.setAccessToken("token");
        credentials.setServiceAccountConfigPath("missing-key.json");
        assertTrue(connect("gcp-postgresql-jdbc", new Properties()).containsKey("cloudSqlNamedConnector"));
    }

    @Test
    void emptyServiceAccountFailsWithNoConnector() {
        Properties connProperties = new Properties();
        DBException error = assertThrows(DBException.class, () -> connect("gcp-postgresql-jdbc", connProperties));
        assertEquals("Service account config is empty", error.getCause().getMessage());
        assertFalse(connProperties.containsKey("cloudSqlNamedConnector"));
    }

    /**
     * The connector's name, random for each connection, reads as NAME.
     */
    private String sqlServerConstructorArg(String userArg) throws Exception {
        credentials.setServiceAccountConfig(TestHost.serviceAccountJson());
        Properties connProperties = new Properties();
        if (userArg != null) {
            connProperties.setProperty("socketFactoryConstructorArg", userArg);
        }
        connect("gcp-sqlserver-jdbc", connProperties);
        return connProperties.getProperty("socketFactoryConstructorArg")
            .replace(connProperties.getProperty("cloudSqlNamedConnector"), "NAME");
    }

    @Test
    void sqlServerConstructorArgNamesTheConnectorOnce() throws Exception {
        assertEquals(INSTANCE + "?cloudSqlNamedConnector=NAME", sqlServerConstructorArg(null));
        assertEquals("p:r:i?a=b&cloudSqlNamedConnector=NAME", sqlServerConstructorArg("p:r:i?a=b"));
        assertEquals("p:r:i?cloudSqlNamedConnector=mine", sqlServerConstructorArg("p:r:i?cloudSqlNamedConnector=mine"));
    }

    @Test
    void refreshTakesUpAChangedAccessToken() throws Exception {
        credentials.setAuthType(GCPAuthType.ACCESS_TOKEN);
        credentials.setAccessToken("old");
        credentials.resolveCredentials(null);
        credentials.setAccessToken("new");
        authModel.refreshCredentials(null, null, null, credentials);
        assertEquals("new", credentials.getToken());
    }
}
