/*
 * Exposes the PACS ids known to the gateway as medcad storage names.
 */
package com.ellerel.meddream.service.medcad;

import com.ellerel.medcad.services.StorageService;
import com.ellerel.meddream.content.PacsGatewayWrapper;

public class MedcadStorageService implements StorageService {

    private final PacsGatewayWrapper pacsGateway;

    public MedcadStorageService(PacsGatewayWrapper pacsGatewayWrapper) {
        this.pacsGateway = pacsGatewayWrapper;
    }

    @Override
    public String[] getStorages() {
        // An empty id collection gives an empty array, not null.
        return pacsGateway.getAvailablePacsIds().toArray(new String[0]);
    }

}
