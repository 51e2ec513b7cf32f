package com.renritor.db.gcp.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.net.auth.gcp.AuthModelGCPAccessTokenCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;

import org.junit.jupiter.api.Test;

class AuthModelGoogleSQLTest {
    private final AuthModelGoogleSQL authModel = new AuthModelGoogleSQL();

    @Test
    void refreshTakesUpAChangedAccessToken() throws Exception {
        AuthModelGCPAccessTokenCredentials credentials = authModel.createCredentials();
        credentials.setAuthType(GCPAuthType.ACCESS_TOKEN);
        credentials.setAccessToken("old");
        credentials.resolveCredentials(null);
        credentials.setAccessToken("new");
        authModel.refreshCredentials(null, null, null, credentials);
        assertEquals("new", credentials.getToken());
    }
}
