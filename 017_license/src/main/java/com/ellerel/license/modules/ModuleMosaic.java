/*
 * Stores the trimmed "ss" serial from license data for the mosaic module ids, but the module never
 * becomes usable. isEnabled always returns false, so LicenseModules.addNewModule logs it as not
 * loaded, and connect always throws LicenseException.
 */
package com.ellerel.license.modules;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.modules.types.ModuleMosaicData;
import com.ellerel.license.util.CommonUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleMosaic extends BaseModule {
    private static final Logger log = LoggerFactory.getLogger(ModuleMosaic.class);
    private ModuleMosaicData moduleData;

    public ModuleMosaic() {
    }

    public ModuleMosaic(int id, String name) {
        super(id, name);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private void initModuleData() {
        if (moduleData == null) {
            moduleData = new ModuleMosaicData(getId(), getName());
        }
    }

    @Override
    public void setModuleData(Map moData) {
        // The base class always receives null here, whatever the argument; a null argument leaves
        // the stored serial unchanged.
        super.setModuleData(null);
        initModuleData();

        if (moData != null) {
            moduleData.setSerial(CommonUtils.getMapString(moData, "ss", "").trim());
            setEnabled(validModule());
        }
    }

    private static boolean validModule() {
        return false;
    }

    @Override
    public void connect(String clientId) {
        setEnabled(false);
        log.error("{} module not active", getName());
        throw new LicenseException(getName() + " module not active");
    }

    /**
     * The copy carries id, name and serial, or only id and name before any data was applied.
     */
    @Override
    public BaseModuleData getDataCopy() {
        var data = new ModuleMosaicData(getId(), getName());
        if (moduleData != null) {
            data.setSerial(moduleData.getSerial());
        }
        return data;
    }

    @Override
    public String toString() {
        if (moduleData != null) {
            return moduleData.toString();
        }
        return super.toString();
    }
}
