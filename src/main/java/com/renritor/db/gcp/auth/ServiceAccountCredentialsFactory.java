/*
 * Builds an HTTP request initializer from credentials held in static, process-wide fields. The
 * static setters and getters let other code set these fields, and create reads them later. Unlike
 * the per-connection supplier, each source here is chosen when it is non-null, so an empty string
 * still counts as set.
 */
package com.renritor.db.gcp.auth;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Creates an HTTP request initializer from statically configured Google credentials:
 * an access token, a service account key file path, service account key JSON,
 * or the application default credentials.
 */
public class ServiceAccountCredentialsFactory {
    /**
     * These three fields are shared by every instance; volatile makes a value written by a setter
     * visible to create on other threads.
     */
    private static volatile String staticCredentialsPath;
    private static volatile String staticCredentials;
    private static volatile String staticToken;

    public static synchronized String getStaticCredentialsPath() {
        return ServiceAccountCredentialsFactory.staticCredentialsPath;
    }

    public static synchronized String getStaticCredentials() {
        return ServiceAccountCredentialsFactory.staticCredentials;
    }

    public static synchronized void setStaticCredentialsPath(String staticCredentialsPath) {
        ServiceAccountCredentialsFactory.staticCredentialsPath = staticCredentialsPath;
    }

    public static synchronized void setStaticCredentials(String staticCredentials) {
        ServiceAccountCredentialsFactory.staticCredentials = staticCredentials;
    }

    public static synchronized String getStaticToken() {
        return ServiceAccountCredentialsFactory.staticToken;
    }

    public static synchronized void setStaticToken(String staticToken) {
        ServiceAccountCredentialsFactory.staticToken = staticToken;
    }

    public HttpRequestInitializer create() {
        GoogleCredentials credentials = null;
        try {
            // A token takes priority; the key sources below are consulted only when no token is
            // set.
            if (staticToken != null) {
                credentials = GoogleCredentials.create(new AccessToken(staticToken, null));
            }

            if (credentials == null) {
                // A path is preferred over inline JSON when both are set; with neither,
                // application default credentials are used.
                if (staticCredentialsPath != null) {
                    try (var is = Files.newInputStream(Path.of(staticCredentialsPath))) {
                        credentials = GoogleCredentials.fromStream(is);
                    }
                } else if (staticCredentials != null) {
                    credentials = GoogleCredentials.fromStream(new ByteArrayInputStream(staticCredentials.getBytes(StandardCharsets.UTF_8)));
                } else {
                    credentials = GoogleCredentials.getApplicationDefault();
                }
            }
        } catch (IOException err) {
            // Read and parse failures become unchecked exceptions, so callers of create need no
            // IOException handling.
            throw new RuntimeException("Unable to obtain credentials to communicate with the Cloud SQL API", err);
        }

        // Scoped credentials are guaranteed, here
        if (credentials.createScopedRequired()) {
            credentials =
                credentials.createScoped(Arrays.asList(
                    "https://www.googleapis.com/auth/sqlservice.admin",
                    "https://www.googleapis.com/auth/cloud-platform"));
        }

        // The adapter applies the credentials to each HTTP request that the initializer sets up.
        return new HttpCredentialsAdapter(credentials);
    }
}
