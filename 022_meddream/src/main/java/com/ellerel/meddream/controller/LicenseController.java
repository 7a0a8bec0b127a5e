/*
 * Exposes licensing over HTTP: the enabled module names and the license content for the caller's
 * session, plus an admin-only registration endpoint. The read endpoints pass the servlet session
 * id to LicensingService. The registration endpoint builds LicenseActivationData from the
 * organization and serial parameters, and it turns any failure into MedDreamException.
 */
package com.ellerel.meddream.controller;

import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.meddream.MedDreamException;
import com.ellerel.meddream.api.resource.LicenseResource;
import com.ellerel.meddream.service.LicensingService;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LicenseController {

    private final LicensingService licensingService;

    public LicenseController(LicensingService licenseService) {
        this.licensingService = licenseService;
    }

    @GetMapping(path = "/license/modules")
    public List<String> getModules(HttpServletRequest request) {
        // Under the servlet API, getSession() creates a session when none exists, so a request
        // without one still gets an id. The response is reduced to the module names only.
        return licensingService.getModules(request.getSession().getId())
                .stream()
                .map(BaseModuleData::getName)
                .collect(Collectors.toList());
    }

    @GetMapping(path = "/license", produces = "application/json")
    public LicenseResource getLicenseContent(HttpServletRequest request) {
        // The session id is passed as is to LicensingService.getLicense, and the result is wrapped
        // in a LicenseResource.
        return new LicenseResource(licensingService.getLicense(request.getSession().getId()));
    }


    /**
     * Only callers with ROLE_ADMIN reach this method. Both request parameters are required, so
     * Spring rejects the request when either one is missing.
     */
    @Secured("ROLE_ADMIN")
    @PostMapping(path = "/license/register", produces = "application/json")
    public ResponseEntity register(@RequestParam(name = "organization") String organization, @RequestParam(name = "serial") String serial) {
        try {
            LicenseActivationData activationData = new LicenseActivationData();
            activationData.setSerial(serial);
            activationData.getEndUser().setName(organization);

            licensingService.activate(activationData);

            // Success returns 204 with no body.
            return new ResponseEntity(HttpStatus.NO_CONTENT);
        } catch (Exception e) {
            // Any failure, whether in building the data or in activation, is rethrown with the
            // same message and the original cause attached.
            throw new MedDreamException(e.getMessage(), e);
        }
    }
}
