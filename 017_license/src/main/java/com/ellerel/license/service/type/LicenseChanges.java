package com.ellerel.license.service.type;

/**
 * Listener for license changes, with one callback per kind of event. Module callbacks carry the
 * module number.
 */
public interface LicenseChanges
{
    /**
     * When the whole license is updated.
     */
    void onLicenseUpdate();

    /**
     * When a module is selected or updated.
     * @param moduleID The module number.
     */
    void onModuleUpdated(int moduleID);

    /**
     * When module client numbers are updated.
     *
     * @param moduleID The module number.
     */
    void onModuleClientsUpdated(int moduleID, String clientName);

    /**
     * When clients count is updated.
     */
    void onClientUpdated(String clientName);
}
