/*
 * Descriptor for a modal plugin that fixes the plugin type to MODAL and adds the Modal to the
 * name, position and submit endpoint that the parent holds.
 */
package com.ellerel.medcad.definitions.modal;

import com.ellerel.medcad.definitions.PluginType;
import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.SubmitDescriptor;

public final class ModalDescriptor extends SubmitDescriptor{
    public final Modal modal;

	public ModalDescriptor(String name, String actionDisplayName, Position position, String submitEndpoint, Modal modal) {
		super(name, actionDisplayName, position, PluginType.MODAL, submitEndpoint);
		this.modal = modal;
	}
	
	@Override
	public boolean equals(Object obj) {
	    // The parent's equality test runs first, then the Modals are compared.
	    return super.equals(obj) && obj instanceof ModalDescriptor && this.modal.equals(((ModalDescriptor)obj).modal);
	    
	}

}
