/*
 * Contract for a modal plugin that combines the setup, submit, descriptor and form behaviours, and
 * narrows getDescriptor to return a ModalDescriptor holding the modal settings.
 */
package com.ellerel.medcad.definitions.modal;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

public interface ModalAPI extends PluginSetup, PluginSubmit, GetDescriptor, GetForm {
	
	/**
	 * @return description of the plugin 
	 */
	@Override
	ModalDescriptor getDescriptor();
}
