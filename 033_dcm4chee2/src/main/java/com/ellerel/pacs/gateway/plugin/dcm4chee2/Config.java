package com.ellerel.pacs.gateway.plugin.dcm4chee2;

/**
 * Settings of one dcm4chee2 archive. Built once through Builder and not changed afterwards.
 */
public class Config {

    private final String storageId;
    private final String url;
    private final String username;
    private final String password;
    private final String defaultStoragePath;
    /**
     * Never null: an unset charset is "", which leaves database text as it is read.
     */
    private final String charset;
    private final boolean enableStatistics;
    private final String mappedStorageLocations;
    private final Integer idleConnectionTestPeriod;


    private Config(Builder builder) {
        this.storageId = builder.storageId;
        this.url = builder.url;
        this.username = builder.username;
        this.password = builder.password;
        this.defaultStoragePath = builder.defaultStoragePath;
        this.charset = builder.charset == null ? "" : builder.charset;
        this.enableStatistics = builder.enableStatistics;
        this.mappedStorageLocations = builder.mappedStorageLocations;
        this.idleConnectionTestPeriod = builder.idleConnectionTestPeriod;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDefaultStoragePath() {
        return defaultStoragePath;
    }

    public String getCharset() {
        return charset;
    }

    public boolean isEnableStatistics() {
        return enableStatistics;
    }

    public String getMappedStorageLocations() {
        return mappedStorageLocations;
    }

    public Integer getIdleConnectionTestPeriod() {
        return idleConnectionTestPeriod;
    }


    public static class Builder {
        private String storageId;
        private String url;
        private String username;
        private String password;
        private String defaultStoragePath;
        private String charset;
        private boolean enableStatistics;
        private String mappedStorageLocations;
        private Integer idleConnectionTestPeriod;

        public Builder setStorageId(String storageId) {
            this.storageId = storageId;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setDefaultStoragePath(String defaultStoragePath) {
            this.defaultStoragePath = defaultStoragePath;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder setEnableStatistics(boolean enableStatistics) {
            this.enableStatistics = enableStatistics;
            return this;
        }

        public Builder setMappedStorageLocations(String mappedStorageLocations) {
            this.mappedStorageLocations = mappedStorageLocations;
            return this;
        }

        public Builder setIdleConnectionTestPeriod(Integer idleConnectionTestPeriod) {
            this.idleConnectionTestPeriod = idleConnectionTestPeriod;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
