package com.renritor.db.gcp.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.auth.oauth2.ServiceAccountCredentials;
import com.renritor.db.gcp.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBeaverGoogleCredentialsSupplierTest {
    @Test
    void tokenWinsThenKeyFileThenInlineJson(@TempDir Path directory) throws Exception {
        String json = TestHost.serviceAccountJson();
        assertEquals("token", new DBeaverGoogleCredentialsSupplier("missing-key.json", "not json", "token").get()
            .getAccessToken().getTokenValue());

        String path = Files.writeString(directory.resolve("key.json"), json).toString();
        var fromFile = (ServiceAccountCredentials) new DBeaverGoogleCredentialsSupplier(path, "not json", "").get();
        assertEquals("sa@p.iam.gserviceaccount.com", fromFile.getClientEmail());

        var inline = (ServiceAccountCredentials) new DBeaverGoogleCredentialsSupplier("", json, null).get();
        assertEquals("sa@p.iam.gserviceaccount.com", inline.getClientEmail());
    }
}
