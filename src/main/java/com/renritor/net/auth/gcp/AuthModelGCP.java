package com.renritor.net.auth.gcp;

/**
 * The plain GCP auth model, with plain credentials.
 */
public class AuthModelGCP extends AuthModelGCPAbstract<AuthModelGCPCredentials> {
    @Override
    public AuthModelGCPCredentials createCredentials() {
        return new AuthModelGCPCredentials();
    }
}
