package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.modal.FormGroup;

/**
 * Plugins that wants to add form from server-side to client-side UI must implement this interface.
 */
public interface GetForm {
    /**
     * @param submitInformation Information that passed to plugin when user selects current plugin from UI
     * @return Groups of controls that would be added to selected plugin form in UI
     */
    FormGroup[] getForm(SubmitInformation submitInformation);
}
