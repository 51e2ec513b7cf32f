package com.renritor.db.gcp;

import com.renritor.example.HostExample;

import java.security.KeyPairGenerator;
import java.util.Base64;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPDriver;

/**
 * The host's part in tests: the example's driver, whose loader gives a JDBC driver of the test
 * class path, where the real Cloud SQL connector registry lives, and a service account key made
 * for the test.
 */
public class TestHost {
    private static String serviceAccountJson;

    /**
     * A key JSON around a freshly generated RSA key: enough for the credentials to be built, and
     * never sent anywhere.
     */
    public static synchronized String serviceAccountJson() throws Exception {
        if (serviceAccountJson == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
            serviceAccountJson = "{\"type\": \"service_account\", \"project_id\": \"p\", \"private_key_id\": \"k\",\n"
                + " \"client_email\": \"sa@p.iam.gserviceaccount.com\", \"client_id\": \"1\",\n"
                + " \"private_key\": \"-----BEGIN PRIVATE KEY-----\\n" + key + "\\n-----END PRIVATE KEY-----\\n\"}\n";
        }
        return serviceAccountJson;
    }

    public static DBPDataSource dataSource(String driverId) {
        DBPDriver driver = new HostExample.HostDriver(driverId, "org.postgresql.Driver", null, null);
        return () -> () -> driver;
    }
}
