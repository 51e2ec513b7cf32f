/*
 * Registers a Google Cloud SQL connector for each connection and points the driver's connection
 * properties at it. initAuthentication resolves the credentials, then registers a named connector
 * through reflection on the driver's own class loader, with a credentials supplier built from the
 * service account config or token. It also sets the instance and connector-name properties, and
 * for the SQL Server driver adds the name to the socket factory argument. endAuthentication later
 * reads that name back from the same Properties object and closes the connector, so both calls
 * must share that object.
 */
package com.renritor.db.gcp.auth;

import com.renritor.net.auth.gcp.AuthModelGCP;
import com.renritor.net.auth.gcp.AuthModelGCPAbstract;
import com.renritor.net.auth.gcp.AuthModelGCPAccessTokenCredentials;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.utils.Base64;
import org.jkiss.utils.CommonUtils;

public class AuthModelGoogleSQL extends AuthModelGCPAbstract<AuthModelGCPCredentials> {
    /**
     * Identifier of this auth model, a "gcp_sql_iam" string constant.
     */
    public static final String ID = "gcp_sql_iam";

    private static final Log log = Log.getLog(AuthModelGCP.class);
    private static final String CONNECTOR_REGISTRY_CLASS_NAME = "com.google.cloud.sql.ConnectorRegistry";
    private static final String CONNECTOR_CONFIG_BUILDER_CLASS_NAME = "com.google.cloud.sql.ConnectorConfig$Builder";
    private static final String CREDENTIALS_SUPPLIER_CLASS_NAME = "com.renritor.db.gcp.auth.DBeaverGoogleCredentialsSupplier";
    private static final String SQL_SERVER_DRIVER_ID = "gcp-sqlserver-jdbc";
    private static final String SOCKET_FACTORY_CONSTRUCTOR_ARG_PROPERTY = "socketFactoryConstructorArg";
    private static final String CLOUD_SQL_INSTANCE_PROPERTY = "cloudSqlInstance";
    private static final String CLOUD_SQL_NAMED_CONNECTOR_PROPERTY = "cloudSqlNamedConnector";

    @Override
    public AuthModelGCPAccessTokenCredentials createCredentials() {
        return new AuthModelGCPAccessTokenCredentials();
    }

    public boolean supportsAccessTokenAuthentication() {
        return true;
    }

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelGCPCredentials credentials, DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        // The "gcp.iam_auth" auth property switches on IAM database login; when it is missing or
        // false, none of these three driver properties are set.
        if (configuration.getAuthProperties() != null
            && CommonUtils.getBoolean(configuration.getAuthProperties().get("gcp.iam_auth"), Boolean.FALSE)
        ) {
            connProperties.put("enableIamAuth", Boolean.TRUE.toString());
            connProperties.put("sslmode", "disable");
            connProperties.put("password", "password");
        }
        // Credentials are resolved before registration because createCredentialsSupplier reads
        // their token, access token and service account config.
        credentials.resolveCredentials(monitor);
        // Declared outside the try so the catch block can tell whether registration finished; it
        // stays null if registerNamedConnector throws.
        String connectorName = null;
        try {
            connectorName = registerNamedConnector(dataSource.getContainer(), credentials);
            // The host name field holds the Cloud SQL instance name; an empty host leaves
            // cloudSqlInstance unset.
            String cloudSqlInstance = configuration.getHostName();
            if (CommonUtils.isNotEmpty(cloudSqlInstance)) {
                connProperties.put(CLOUD_SQL_INSTANCE_PROPERTY, cloudSqlInstance);
            }
            // endAuthentication finds the connector to close through this property.
            connProperties.put(CLOUD_SQL_NAMED_CONNECTOR_PROPERTY, connectorName);
            configureSqlServerSocketFactoryConstructorArg(dataSource, connProperties, cloudSqlInstance, connectorName);
            return super.initAuthentication(monitor, dataSource, credentials, configuration, connProperties);
        } catch (Exception e) {
            // Closing here keeps a registered connector from staying in the registry when a later
            // step fails; any failure, including a DBException from the supplier, is rethrown
            // wrapped.
            if (connectorName != null) {
                closeNamedConnector(dataSource.getContainer(), connectorName);
            }
            throw new DBException("Error registering GCP Cloud SQL connector", e);
        }
    }

    @Override
    public void refreshCredentials(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, AuthModelGCPCredentials credentials) throws DBException {
        // Refresh only renews the session on the credentials object; the connector registered for
        // the connection is left as it is.
        credentials.refreshSession(monitor);
    }

    @Override
    public void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {
        super.endAuthentication(dataSource, configuration, connProperties);
        String connectorName = connProperties.getProperty(CLOUD_SQL_NAMED_CONNECTOR_PROPERTY);
        if (CommonUtils.isNotEmpty(connectorName)) {
            // An empty or missing name means no connector was registered for these properties, so
            // nothing is closed.
            closeNamedConnector(dataSource, connectorName);
        }
    }

    /**
     * Each call registers a new name, such as "dbeaver-gcp-sql-" followed by a random UUID, so
     * connections never share a registry entry.
     */
    private String registerNamedConnector(DBPDataSourceContainer dataSource, AuthModelGCPCredentials credentials) throws Exception {
        String connectorName = "dbeaver-gcp-sql-" + UUID.randomUUID();
        // The registry classes are loaded through the driver's class loader so the connector is
        // registered where the driver's socket factory will look it up.
        ClassLoader classLoader = getClassLoader(dataSource);
        Object connectorConfig = createConnectorConfig(classLoader, credentials);
        Class<?> connectorRegistryClass = classLoader.loadClass(CONNECTOR_REGISTRY_CLASS_NAME);
        // The lookup uses the built config's runtime class, so the register signature must accept
        // exactly that class.
        Method registerMethod = connectorRegistryClass.getMethod("register", String.class, connectorConfig.getClass());
        registerMethod.invoke(null, connectorName, connectorConfig);
        return connectorName;
    }

    private Object createConnectorConfig(ClassLoader classLoader, AuthModelGCPCredentials credentials) throws Exception {
        Class<?> builderClass = classLoader.loadClass(CONNECTOR_CONFIG_BUILDER_CLASS_NAME);
        Object builder = builderClass.getConstructor().newInstance();
        Method withGoogleCredentialsSupplierMethod = builderClass.getMethod("withGoogleCredentialsSupplier", Supplier.class);
        Method buildMethod = builderClass.getMethod("build");
        // The supplier is also loaded through the driver's class loader, so its GoogleCredentials
        // type matches the one the connector expects.
        withGoogleCredentialsSupplierMethod.invoke(builder, createCredentialsSupplier(classLoader, credentials));
        return buildMethod.invoke(builder);
    }

    private Object createCredentialsSupplier(ClassLoader classLoader, AuthModelGCPCredentials credentials) throws Exception {
        String serviceAccountConfig = credentials.getServiceAccountConfig();
        // For service accounts, either a key file path or inline key text is required; inline text
        // is normalized to JSON by decodeIfNeeded.
        if (credentials.getAuthType() == GCPAuthType.SERVICE_ACCOUNT) {
            if (CommonUtils.isEmpty(credentials.getServiceAccountConfigPath()) && CommonUtils.isEmpty(serviceAccountConfig)) {
                throw new DBException("Service account config is empty");
            }
            if (CommonUtils.isNotEmpty(serviceAccountConfig)) {
                serviceAccountConfig = decodeIfNeeded(serviceAccountConfig);
            }
        }
        Class<?> supplierClass = classLoader.loadClass(CREDENTIALS_SUPPLIER_CLASS_NAME);
        Constructor<?> constructor = supplierClass.getConstructor(String.class, String.class, String.class);
        // The third argument is the access token for ACCESS_TOKEN auth and getToken() otherwise;
        // the supplier uses a non-empty token before any key file or JSON.
        return constructor.newInstance(
            credentials.getServiceAccountConfigPath(),
            serviceAccountConfig,
            credentials.getAuthType() == GCPAuthType.ACCESS_TOKEN
                ? credentials.getAccessToken()
                : credentials.getToken()
        );
    }

    private void closeNamedConnector(DBPDataSourceContainer dataSource, String connectorName) {
        try {
            ClassLoader classLoader = getClassLoader(dataSource);
            Class<?> connectorRegistryClass = classLoader.loadClass(CONNECTOR_REGISTRY_CLASS_NAME);
            Method closeMethod = connectorRegistryClass.getMethod("close", String.class);
            closeMethod.invoke(null, connectorName);
        } catch (Exception e) {
            log.warn("Error closing GCP Cloud SQL connector " + connectorName, e);
        }
    }

    private void configureSqlServerSocketFactoryConstructorArg(DBPDataSource dataSource, Properties connProperties, String cloudSqlInstance, String connectorName) {
        // Only the SQL Server Cloud SQL driver receives the connector name through its socket
        // factory constructor argument; other drivers return unchanged.
        if (!SQL_SERVER_DRIVER_ID.equals(dataSource.getContainer().getDriver().getId())) {
            return;
        }
        String constructorArg = connProperties.getProperty(SOCKET_FACTORY_CONSTRUCTOR_ARG_PROPERTY);
        if (CommonUtils.isEmpty(constructorArg)) {
            // With no explicit argument the instance name is used; if both are empty nothing is
            // added.
            constructorArg = cloudSqlInstance;
        }
        if (CommonUtils.isEmpty(constructorArg)) {
            return;
        }
        // For example, "proj:region:inst" becomes
        // "proj:region:inst?cloudSqlNamedConnector=dbeaver-gcp-sql-…", and "a?x=1" becomes
        // "a?x=1&cloudSqlNamedConnector=…".
        connProperties.put(SOCKET_FACTORY_CONSTRUCTOR_ARG_PROPERTY, appendQueryParameter(constructorArg, connectorName));
    }

    private String appendQueryParameter(String value, String parameterValue) {
        // A value that already carries the parameter is returned unchanged, so the name is never
        // appended twice.
        if (value.contains("?" + CLOUD_SQL_NAMED_CONNECTOR_PROPERTY + "=")
            || value.contains("&" + CLOUD_SQL_NAMED_CONNECTOR_PROPERTY + "=")) {
            return value;
        }
        return value + (value.contains("?") ? "&" : "?") + CLOUD_SQL_NAMED_CONNECTOR_PROPERTY + "=" + parameterValue;
    }

    private ClassLoader getClassLoader(DBPDataSourceContainer dataSource) throws Exception {
        // Obtaining the driver instance without a progress monitor may load the driver; its class
        // loader is the one holding the Cloud SQL classes.
        Object driverInstance = dataSource.getDriver()
            .getDriverLoader(dataSource)
            .getDriverInstance(new VoidProgressMonitor());
        return driverInstance.getClass().getClassLoader();
    }

    private String decodeIfNeeded(String accountConfig) {
        // Text starting with "{" is treated as JSON; anything else is Base64-decoded using the
        // platform default charset, then all newlines are removed.
        String jsonConfig = accountConfig.startsWith("{") ? accountConfig : new String(Base64.decode(accountConfig));
        return jsonConfig.replace("\n", "");
    }
}
