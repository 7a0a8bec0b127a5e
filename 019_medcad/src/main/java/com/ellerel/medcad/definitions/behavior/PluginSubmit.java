package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.responses.PluginResponse;

/**
 * Interface declares methods to be implemented by plugins that submit actions to platform
 */
public interface PluginSubmit {
    /**
     *  This method would be called when form submit to plugin by user. Method should process
     *  information and return to core response where platform would wait further UI
     *  commands to execute(Navigation, or modal update in some cases)
     * @param submitInformation Information passed from platform ui
     * @return action performed by plugin to platform UI
     */
    PluginResponse[] onSubmit(SubmitInformation submitInformation);
}
