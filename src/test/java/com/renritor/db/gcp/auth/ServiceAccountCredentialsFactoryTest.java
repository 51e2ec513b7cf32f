package com.renritor.db.gcp.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.testing.http.MockHttpTransport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceAccountCredentialsFactoryTest {
    @AfterEach
    void resetStaticSettings() {
        ServiceAccountCredentialsFactory.setStaticToken(null);
    }

    @Test
    void staticTokenIsSentAsBearer() throws Exception {
        ServiceAccountCredentialsFactory.setStaticToken("token");
        HttpRequest request = new MockHttpTransport()
            .createRequestFactory(new ServiceAccountCredentialsFactory().create())
            .buildGetRequest(new GenericUrl("http://localhost/"));
        assertEquals("Bearer token", request.getHeaders().getAuthorization());
    }
}
