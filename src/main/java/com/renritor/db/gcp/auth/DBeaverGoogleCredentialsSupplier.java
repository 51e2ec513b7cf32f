/*
 * Supplies GoogleCredentials to the Cloud SQL connector from values fixed at construction. get
 * picks one source in order: a non-empty token, then a key file path, then inline key JSON, and
 * falls back to application default credentials. Credentials that require scopes get the Cloud SQL
 * admin and cloud-platform scopes.
 */
package com.renritor.db.gcp.auth;

import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Supplier;

public class DBeaverGoogleCredentialsSupplier implements Supplier<GoogleCredentials> {
    private final String serviceAccountConfigPath;
    private final String serviceAccountConfig;
    private final String token;

    /**
     * Any argument may be null or empty; getGoogleCredentials skips those sources.
     */
    public DBeaverGoogleCredentialsSupplier(String serviceAccountConfigPath, String serviceAccountConfig, String token) {
        this.serviceAccountConfigPath = serviceAccountConfigPath;
        this.serviceAccountConfig = serviceAccountConfig;
        this.token = token;
    }

    @Override
    public GoogleCredentials get() {
        try {
            GoogleCredentials credentials = getGoogleCredentials();

            // Scoped credentials are guaranteed, here
            if (credentials.createScopedRequired()) {
                // Credentials that report no scope requirement are returned as they are.
                credentials =
                    credentials.createScoped(Arrays.asList(
                        "https://www.googleapis.com/auth/sqlservice.admin",
                        "https://www.googleapis.com/auth/cloud-platform"));
            }

            return credentials;
        } catch (IOException e) {
            // Supplier.get cannot throw checked exceptions, so read and parse failures are wrapped
            // unchecked.
            throw new RuntimeException("Unable to obtain credentials to communicate with the Cloud SQL API", e);
        }
    }

    private GoogleCredentials getGoogleCredentials() throws IOException {
        if (isNotEmpty(token)) {
            // The token is wrapped with a null expiration time.
            return GoogleCredentials.create(new AccessToken(token, null));
        } else if (isNotEmpty(serviceAccountConfigPath)) {
            // try-with-resources closes the key file once the credentials are parsed.
            try (var inputStream = Files.newInputStream(Path.of(serviceAccountConfigPath))) {
                return GoogleCredentials.fromStream(inputStream);
            }
        } else if (isNotEmpty(serviceAccountConfig)) {
            return GoogleCredentials.fromStream(new ByteArrayInputStream(serviceAccountConfig.getBytes(StandardCharsets.UTF_8)));
        } else {
            return GoogleCredentials.getApplicationDefault();
        }
    }

    private static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
