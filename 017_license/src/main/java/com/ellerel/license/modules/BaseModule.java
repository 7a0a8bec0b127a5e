package com.ellerel.license.modules;

import com.ellerel.license.modules.config.BaseModuleConfigData;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseChanges;

import java.util.Map;

/**
 * A license module without client limits: it is enabled when its config is enabled and the
 * license lists it. Subclasses add client tracking and their own checks.
 */
public class BaseModule {
    private int id;
    private String name;
    private boolean enabled;
    private BaseModuleConfigData config;
    private LicenseChanges changeCallback;

    public BaseModule() {
    }

    public BaseModule(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BaseModuleConfigData getConfig() {
        return config;
    }

    public void setConfig(BaseModuleConfigData config) {
        this.config = config;
    }

    public void setChangeCallback(LicenseChanges changeCallback) {
        this.changeCallback = changeCallback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param moData the module's entry of the license, or null when the license has none
     */
    public void setModuleData(Map moData) {
        setEnabled(moData != null && config != null && config.isEnabled());
    }

    public BaseModuleData getDataCopy() {
        return new BaseModuleData(id, name);
    }

    public void connect(String clientId) {
        onModuleClientsUpdated(clientId);
    }

    public boolean connected(String clientId) {
        return false;
    }

    public void refresh(String clientId) {
    }

    public void disconnect(String clientId) {
    }

    public void disconnect() {
    }

    public void close() {
    }

    /**
     * Runs the listener on a new thread, like the other license notifications.
     */
    protected void onModuleClientsUpdated(String clientId) {
        if (changeCallback != null) {
            new Thread(() -> changeCallback.onModuleClientsUpdated(id, clientId)).start();
        }
    }

    @Override
    public String toString() {
        return "{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", enabled=" + enabled + '}';
    }
}
