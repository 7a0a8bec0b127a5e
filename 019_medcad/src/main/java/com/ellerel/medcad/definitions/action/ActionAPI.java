package com.ellerel.medcad.definitions.action;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

/**
 * Action plugin definition must implement this interface
 */
public interface ActionAPI extends PluginSetup, PluginSubmit, GetDescriptor {
    /**
     * @return Action plugin descriptor object
     */
    @Override
    ActionDescriptor getDescriptor();
}
