/*
 * Keeps one Config for its subclasses. The six-string setConfig builds it only when none exists
 * yet. The three-argument setConfig adds encoding settings only once a Config exists, so the two
 * must be called in that order.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.config.Config;

public class BaseAPI {

    private Config configData;

    public Config getConfigData() {
        return configData;
    }

    public void setConfig(Config configData) {
        this.configData = configData;
    }

    public void setConfig(String pacsVersion,
                          String id,
                          String url,
                          String username,
                          String password,
                          String storage) {
        // An existing Config is never replaced here, so a second call with different values has no
        // effect.
        if (configData == null) {
            configData = new Config(
                id, pacsVersion, url, username, password, storage
            );
        }
    }

    public void setConfig(String encoding,
                          String encodingTo,
                          Boolean aggregateDataByDatabase) {
        if (configData != null) {
            configData.setEncoding(encoding);
            configData.setEncodingTo(encodingTo);
            configData.setAggregateDataByDatabase(aggregateDataByDatabase);
        }
    }
}
