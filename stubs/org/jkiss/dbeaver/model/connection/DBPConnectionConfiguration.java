package org.jkiss.dbeaver.model.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's API: a connection's saved settings.
 */
public class DBPConnectionConfiguration {
    private final Map<String, String> authProperties = new HashMap<>();
    private String hostName;
    private String hostPort;
    private String databaseName;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }
}
