package com.renritor.net.auth.gcp;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A connection's GCP credentials, as the host fills them from the saved connection, and the
 * session token resolved from them for the current session.
 */
public class AuthModelGCPCredentials {
    private GCPAuthType authType = GCPAuthType.SERVICE_ACCOUNT;
    private String serviceAccountConfigPath;
    private String serviceAccountConfig;
    private String token;

    public GCPAuthType getAuthType() {
        return authType;
    }

    public void setAuthType(GCPAuthType authType) {
        this.authType = authType;
    }

    public String getServiceAccountConfigPath() {
        return serviceAccountConfigPath;
    }

    public void setServiceAccountConfigPath(String serviceAccountConfigPath) {
        this.serviceAccountConfigPath = serviceAccountConfigPath;
    }

    /**
     * The inline service account key, JSON or Base64, as the user pasted it.
     */
    public String getServiceAccountConfig() {
        return serviceAccountConfig;
    }

    public void setServiceAccountConfig(String serviceAccountConfig) {
        this.serviceAccountConfig = serviceAccountConfig;
    }

    public String getToken() {
        return token;
    }

    /**
     * Plain credentials hold no access token; only the access-token credentials do.
     */
    public String getAccessToken() {
        return null;
    }

    /**
     * With ACCESS_TOKEN the session token is the access token. A service account leaves it as it
     * is: the connector builds its credentials from the key and renews them itself, which a bare
     * token could not.
     */
    public void resolveCredentials(DBRProgressMonitor monitor) {
        if (authType == GCPAuthType.ACCESS_TOKEN) {
            token = getAccessToken();
        }
    }

    /**
     * The session token is dropped first, so a changed access token is taken up.
     */
    public void refreshSession(DBRProgressMonitor monitor) {
        token = null;
        resolveCredentials(monitor);
    }
}
