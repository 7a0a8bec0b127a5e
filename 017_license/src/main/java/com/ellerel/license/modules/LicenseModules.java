/*
 * Keeps the set of active license modules for one license and reconciles it with parsed license
 * data. A static table maps each known id to a display name, and getNewModule picks the class for
 * that id. getModule then attaches the config from setConfig and the change callback. parse
 * compares the incoming list with modulesItems and removes, updates or inserts modules, and
 * onModuleUpdated reports each change on its own thread. Client calls such as connect, refresh and
 * disconnect go to the active module by id, or to all active modules.
 */
package com.ellerel.license.modules;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.config.BaseModuleConfigData;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseChanges;
import com.ellerel.license.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseModules {
    private static final Logger log = LoggerFactory.getLogger(LicenseModules.class);

    public static final int REPORT = 1;
    public static final int PAY_PER_STUDY = 8;
    public static final int VET = 14;
    public static final int READAPT = 20;
    public static final int MOSAIC = 64;
    public static final int MOSAIC_PREMIUM = 128;
    public static final int M3D = 256;

    /**
     * Shared by all instances and filled once by the static block; containsKey on it is the test
     * for a known module id in getModule and getModuleItem.
     */
    private static Map<Integer, String> modules = new HashMap<>();

    static {
        modules.put(REPORT, "Report");
        modules.put(PAY_PER_STUDY, "PayPerStudy");
        modules.put(VET, "VET");
        modules.put(READAPT, "ReAdapt");
        modules.put(MOSAIC, "Mosaic");
        modules.put(MOSAIC_PREMIUM, "Mosaic(premium)");
        modules.put(M3D, "3D");
    }

    /**
     * Ids 1, 8, 14 and 20 get a plain BaseModule, 64 and 128 share ModuleMosaic, and 256 gets
     * Module3d. Any other id throws LicenseException, but getModule checks the name table first,
     * so only listed ids reach here.
     */
    private static BaseModule getNewModule(int moduleId) {
        BaseModule baseModule;
        switch (moduleId) {
            case REPORT:
            case PAY_PER_STUDY:
            case VET:
            case READAPT:
                baseModule = new BaseModule(moduleId, modules.get(moduleId));
                break;
            case MOSAIC:
            case MOSAIC_PREMIUM:
                baseModule = new ModuleMosaic(moduleId, modules.get(moduleId));
                break;
            case M3D:
                baseModule = new Module3d(moduleId, modules.get(moduleId));
                break;
            default:
                throw new LicenseException("Module not found with id: " + moduleId);
        }
        return baseModule;
    }

    /**
     * Active modules keyed by id. Only a module whose isEnabled returned true after its data was
     * applied, or REPORT loaded by setDefault, is put here.
     */
    private final ConcurrentMap<Integer, BaseModule> modulesItems = new ConcurrentHashMap<>();
    private Map<Integer, BaseModuleConfigData> modulesConfig = new LinkedHashMap<>();
    private LicenseChanges changeCallback;

    public LicenseModules() {
    }

    /**
     * Pushes the callback into every module that is already active; modules created later receive
     * it in getModule, so either call order leaves all modules with the callback.
     */
    public void setChangeCallback(LicenseChanges changeCallback) {
        this.changeCallback = changeCallback;
        if (hasModules()) {
            for (var item : modulesItems.entrySet()) {
                item.getValue().setChangeCallback(this.changeCallback);
            }
        }
    }

    /**
     * Keeps the caller's map itself, so later changes to it are seen by getModule; null is
     * replaced by an empty map so lookups need no null check.
     */
    public void setConfig(Map<Integer, BaseModuleConfigData> modulesConfig) {
        if (modulesConfig == null) {
            this.modulesConfig = new LinkedHashMap<>();
        } else {
            this.modulesConfig = modulesConfig;
        }
    }

    /**
     * Returns null, after logging, when the id is unknown, when no config exists for it, or when
     * building or configuring the module throws. The catch keeps one failing module from aborting
     * a whole parse, so callers must check for null.
     */
    private BaseModule getModule(int moduleId) {
        if (modules.containsKey(moduleId)) {
            try {
                var config = getModuleConfig(moduleId);
                if (config == null) {
                    return null;
                }
                var mod = getNewModule(moduleId);
                mod.setConfig(config);
                mod.setChangeCallback(changeCallback);
                return mod;
            } catch (Exception e) {
                log.error("Failed to init module: " + moduleId, e);
                return null;
            }
        } else {
            log.error("Module not found id: {}", moduleId);
        }
        return null;
    }


    /**
     * Logs when the config is missing or disabled but still returns it, so a disabled config lets
     * getModule build the module; only a null result stops it.
     */
    private BaseModuleConfigData getModuleConfig(int id) {
        BaseModuleConfigData config = modulesConfig.get(id);
        if (config == null || !config.isEnabled()) {
            log.error("Module is not enabled {}", getModuleName(id));
        }
        return config;
    }

    private static String getModuleName(int moduleId) {
        String name = modules.get(moduleId);
        if (name == null) {
            return CommonUtils.getString(moduleId);
        }
        return name;
    }

    /**
     * Each notification starts a new thread, so the caller is not blocked by the callback, and
     * notifications for several ids may arrive in any order.
     */
    private void onModuleUpdated(int id) {
        if (this.changeCallback != null) {
            new Thread(() -> {
                this.changeCallback.onModuleUpdated(id);
            }).start();
        }
    }


//------------Load modules------------------//

    public boolean hasModules() {
        return !modulesItems.isEmpty();
    }

    /**
     * Removing through the iterator is allowed on a ConcurrentHashMap view. Each module is closed
     * before it leaves the map, and a notification follows for every removed id.
     */
    private void closeModules() {
        if (!hasModules()) {
            return;
        }

        var iter = modulesItems.entrySet().iterator();
        while (iter.hasNext()) {
            var item = iter.next();
            item.getValue().close();
            iter.remove();
            onModuleUpdated(item.getKey());
        }
    }

    /**
     * Leaves REPORT as the only active module. If REPORT is active, every other module is closed
     * and removed. Otherwise all modules are closed, and REPORT is built from its config, forced
     * enabled without license data and stored. Nothing is loaded when REPORT has no config entry.
     */
    public void setDefault() {
        if (hasModule(REPORT)) {
            var iter = modulesItems.entrySet().iterator();
            while (iter.hasNext()) {
                var item = iter.next();
                if (item.getKey() == REPORT) {
                    continue;
                }

                item.getValue().close();
                iter.remove();
                onModuleUpdated(item.getKey());
            }
        } else {
            closeModules();

            if (!modulesConfig.containsKey(REPORT)) {
                return;
            }

            var mod = getModule(REPORT);
            if (mod != null) {
                mod.setEnabled(true);
                modulesItems.put(REPORT, mod);
                log.info("Default module loaded {}", mod.getName());
                onModuleUpdated(REPORT);
            }
        }
    }

    /**
     * Closes and drops the module without notifying; parse sends onModuleUpdated itself after
     * this.
     */
    private void removeModule(int moduleId) {
        var mod = modulesItems.get(moduleId);
        if (mod != null) {
            mod.close();
            modulesItems.remove(moduleId);
            log.info("Module removed {}", mod.getName());
        }
    }

    /**
     * moduleIds already holds the active ids, and each parsed id not yet in it is appended; every
     * id is mapped to its raw entry. Entries without an "id" key are skipped. When two entries
     * share an id, the later one wins in licenseItemsMap while the id appears once in moduleIds.
     */
    private static void updateModulesIds(List<Map> licenseModules, List<Integer> moduleIds, Map<Integer, Map> licenseItemsMap) {
        for (var item : licenseModules) {
            if (item.containsKey("id")) {
                int id = CommonUtils.getInt(CommonUtils.getString(item.get("id")));
                if (!moduleIds.contains(id)) {
                    moduleIds.add(id);
                }
                licenseItemsMap.put(id, item);
            }
        }
    }

    /**
     * Example: active ids {1, 256} and entries with ids 1 and 64 give moduleIds with the active
     * ids first, then 64. Module 1 is updated, 256 is removed because the list lacks it, and 64
     * goes through addNewModule. A null or empty list only disconnects every client, and the
     * modules stay active.
     */
    @SuppressWarnings("unchecked")
    public void parse(List<Map> licenseModules) {
        if (licenseModules == null || licenseModules.isEmpty()) {
            disconnect();
            return;
        }

        List<Integer> moduleIds = new ArrayList<>();
        moduleIds.addAll(modulesItems.keySet());

        Map<Integer, Map> licenseItemsMap = new HashMap<>();
        updateModulesIds(licenseModules, moduleIds, licenseItemsMap);

        for (var moduleId : moduleIds) {
            //deleteAction
            if(!licenseItemsMap.containsKey(moduleId)) {
                removeModule(moduleId);
                onModuleUpdated(moduleId);
                continue;
            }

            //updateAction
            if(modulesItems.containsKey(moduleId)) {
                // The active module gets the new entry; if it reports itself disabled afterwards,
                // it is closed and removed. A notification is sent in both cases.
                var mod = modulesItems.get(moduleId);
                mod.setModuleData(licenseItemsMap.get(moduleId));
                if(mod.isEnabled()) {
                    log.info("Module updated: {}",mod.getName());
                } else {
                    removeModule(moduleId);
                }
                onModuleUpdated(moduleId);
                continue;
            }

            //insertAction
            addNewModule(moduleId, licenseItemsMap);
        }
    }

    /**
     * Applies the license entry before storing, and stores the module only if it is then enabled.
     * A disabled module is logged and discarded without a notification.
     */
    private void addNewModule(int moduleId, Map<Integer, Map> licenseItemsMap) {
        var mod = getModule(moduleId);
        if(mod != null) {
            mod.setModuleData(licenseItemsMap.get(moduleId));
            if(mod.isEnabled()) {
                modulesItems.put(moduleId, mod);
                log.info("Module loaded: {}",mod.getName());
                onModuleUpdated(moduleId);
            } else {
                log.info("Module not loaded: {}",mod.getName());
            }
        }
    }


    /**
     * Builds a new list on every call from each active module's own getDataCopy; it is empty when
     * nothing is active.
     */
    public List<BaseModuleData> getDataCopy() {
        List<BaseModuleData> items = new ArrayList<>();
        if (hasModules()) {
            for (var item : modulesItems.entrySet()) {
                items.add(item.getValue().getDataCopy());
            }
        }
        return items;
    }

    public String getNames() {
        if (hasModules()) {
            List<String> items = new ArrayList<>();
            for (var item : modulesItems.entrySet()) {
                items.add(item.getValue().getName());
            }
            return String.join(", ", items);
        }
        return "";
    }

    /**
     * Separates two failures: an id outside the name table is "not found", and a known id without
     * an active module is "not active". Both log and throw LicenseException instead of returning
     * null.
     */
    public BaseModule getModuleItem(int id) {
        if (!modules.containsKey(id)) {
            log.error("Module not found: {}", getModuleName(id));
            throw new LicenseException("Module not found: " + id);
        }
        if (!hasModules() || !modulesItems.containsKey(id)) {
            log.error("Module not active: {}", getModuleName(id));
            throw new LicenseException("Module not active: " + getModuleName(id));
        }
        return modulesItems.get(id);
    }

    /**
     * The instance lock serializes connects made through here, so two such calls cannot interleave
     * one module's capacity check and insert.
     */
    public synchronized void connect(int id, String clientId) {
        getModuleItem(id).connect(clientId);
    }

    /**
     * hasModule is checked first so the get below never returns null; an id of 0 or less is always
     * reported as not connected.
     */
    public boolean isConnected(int id, String clientId) {
        return hasModule(id) && modulesItems.get(id).connected(clientId);
    }

    public boolean hasModule(int id) {
        return id > 0 && hasModules() && modulesItems.containsKey(id);
    }

    public void disconnect(int id, String clientId) {
        if (hasModule(id)) {
            modulesItems.get(id).disconnect(clientId);
        }
    }

    /**
     * Disconnects every client of every active module but keeps the modules themselves active.
     */
    public void disconnect() {
        if (hasModules()) {
            for (var item : modulesItems.entrySet()) {
                item.getValue().disconnect();
            }
        }
    }

    public void disconnect(String clientId) {
        if (hasModules()) {
            for (var item : modulesItems.entrySet()) {
                item.getValue().disconnect(clientId);
            }
        }
    }

    public void refresh(int id, String clientId) {
        getModuleItem(id).refresh(clientId);
    }

    public void refresh(String clientId) {
        if (hasModules()) {
            for (var item : modulesItems.entrySet()) {
                item.getValue().refresh(clientId);
            }
        }
    }
}
