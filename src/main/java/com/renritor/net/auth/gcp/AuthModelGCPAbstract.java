package com.renritor.net.auth.gcp;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Base of the GCP auth models: what the host calls on an auth model around a connection.
 */
public abstract class AuthModelGCPAbstract<CREDENTIALS extends AuthModelGCPCredentials> {
    public abstract CREDENTIALS createCredentials();

    /**
     * The credentials themselves are the connection's auth context.
     */
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, CREDENTIALS credentials, DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        return credentials;
    }

    public void refreshCredentials(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, CREDENTIALS credentials) throws DBException {
        credentials.refreshSession(monitor);
    }

    /**
     * The base holds nothing per connection, so there is nothing to release.
     */
    public void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {
    }
}
