package com.renritor.net.auth.gcp;

/**
 * GCP credentials that can also hold an access token the user gave.
 */
public class AuthModelGCPAccessTokenCredentials extends AuthModelGCPCredentials {
    private String accessToken;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
