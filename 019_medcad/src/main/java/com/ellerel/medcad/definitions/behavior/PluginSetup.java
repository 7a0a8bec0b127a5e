package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.services.Services;

/**
 * Plugin Services setup
 */
public interface PluginSetup {
    /**
     * When plugin loaded this will be first method called where plugin can acquire all
     * available services saved to variable
     * @param services All available services that can be used by plugin
     */
    void init(Services services);
}
