package com.renritor.net.auth.gcp;

/**
 * How a connection proves its GCP identity.
 */
public enum GCPAuthType {
    SERVICE_ACCOUNT,
    ACCESS_TOKEN
}
