/*
 * Binds settings under com.ellerel.meddream.pacs: the gateway plugin directory and a list of PACS
 * entries, each with a plugin type, an id and per-API flags. With @Validated and @Valid, Spring
 * checks the @NotNull fields of every entry during binding, so a missing type or id fails startup.
 */
package com.ellerel.meddream.configuration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties("com.ellerel.meddream.pacs")
public class PacsGatewayProperties {

    /**
     * No default is set, so the bound value, or null, goes straight to the OSGi gateway.
     */
    private Path pluginDir;

    /**
     * Defaults to an empty list, and an empty list makes the gateway skip init and API
     * registration.
     */
    @Valid
    private List<PacsProperties> configurations = new ArrayList<>();

    public Path getPluginDir() {
        return pluginDir;
    }

    public void setPluginDir(Path pluginDir) {
        this.pluginDir = pluginDir;
    }

    public List<PacsProperties> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(List<PacsProperties> configurations) {
        this.configurations = configurations;
    }

    /**
     * Property keys address entries by their list index, such as configurations[0].type.
     */
    public static class PacsProperties {

        @NotNull
        private String type;

        @NotNull
        private String id;

        /**
         * The three API flags are Boolean, not boolean, so an unset flag (null) stays distinct
         * from false. Null registers an API only when the plugin type provides it, true always
         * registers it, and false never does.
         */
        private Boolean searchApiEnabled;

        private Boolean storageApiEnabled;

        private Boolean imageApiEnabled;

        private String storeScpIp;

        /**
         * A primitive int, so an unset port binds as 0.
         */
        private int storeScpPort;

        private String storeScpAet;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Boolean getSearchApiEnabled() {
            return searchApiEnabled;
        }

        public void setSearchApiEnabled(Boolean searchApiEnabled) {
            this.searchApiEnabled = searchApiEnabled;
        }

        public Boolean getStorageApiEnabled() {
            return storageApiEnabled;
        }

        public void setStorageApiEnabled(Boolean storageApiEnabled) {
            this.storageApiEnabled = storageApiEnabled;
        }

        public Boolean getImageApiEnabled() {
            return imageApiEnabled;
        }

        public void setImageApiEnabled(Boolean imageApiEnabled) {
            this.imageApiEnabled = imageApiEnabled;
        }

        public String getStoreScpIp() {
            return storeScpIp;
        }

        public void setStoreScpIp(String storeScpIp) {
            this.storeScpIp = storeScpIp;
        }

        public int getStoreScpPort() {
            return storeScpPort;
        }

        public void setStoreScpPort(int storeScpPort) {
            this.storeScpPort = storeScpPort;
        }

        public String getStoreScpAet() {
            return storeScpAet;
        }

        public void setStoreScpAet(String storeScpAet) {
            this.storeScpAet = storeScpAet;
        }
    }

}
