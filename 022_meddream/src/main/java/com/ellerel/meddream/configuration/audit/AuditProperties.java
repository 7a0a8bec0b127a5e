package com.ellerel.meddream.configuration.audit;

import java.nio.file.Path;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Audit record repository (syslog) settings; auditing is on when host and port are set.
 */
@ConfigurationProperties(prefix = "com.ellerel.audit")
public class AuditProperties {
    private String serverHostname;
    private Integer serverPort;
    private boolean useTls;
    private Path keyStore;
    private String keyStorePassword;
    private String keyStoreType;
    private Path trustStore;
    private String trustStorePassword;
    private String trustStoreType;
    private String proxyHost;
    private Integer proxyPort;

    public String getServerHostname() {
        return serverHostname;
    }

    public void setServerHostname(String serverHostname) {
        this.serverHostname = serverHostname;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isUseTls() {
        return useTls;
    }

    public void setUseTls(boolean useTls) {
        this.useTls = useTls;
    }

    public Path getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(Path keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public Path getTrustStore() {
        return trustStore;
    }

    public void setTrustStore(Path trustStore) {
        this.trustStore = trustStore;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public void setTrustStoreType(String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    @Override
    public String toString() {
        return "AuditProperties{serverHostname='" + serverHostname + "', serverPort=" + serverPort
                + ", useTls=" + useTls + ", keyStore=" + keyStore + ", keyStoreType='" + keyStoreType
                + "', trustStore=" + trustStore + ", trustStoreType='" + trustStoreType
                + "', proxyHost='" + proxyHost + "', proxyPort=" + proxyPort + '}';
    }
}
