package com.ellerel.meddream.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellerel.meddream.api.resource.GlobalSettingsResource;
import com.ellerel.meddream.api.resource.SystemSettingsResource;
import com.ellerel.meddream.settings.GlobalSettingsService;
import com.ellerel.meddream.settings.SystemSettingsService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The settings files: the global (viewer, search, report, ...) settings, read merged with their
 * defaults and stored after validation, and the system settings the back end started with.
 */
@RestController
public class SettingsController {

    private final GlobalSettingsService globalSettingsService;
    private final SystemSettingsService systemSettingsService;

    public SettingsController(GlobalSettingsService globalSettingsService, SystemSettingsService systemSettingsService) {
        this.globalSettingsService = globalSettingsService;
        this.systemSettingsService = systemSettingsService;
    }

    @GetMapping(value = "/settings", produces = APPLICATION_JSON_VALUE)
    public GlobalSettingsResource getSettings() {
        return globalSettingsService.getGlobalSettingsResource();
    }

    @PostMapping(value = "/settings", produces = APPLICATION_JSON_VALUE, consumes = APPLICATION_JSON_VALUE)
    public GlobalSettingsResource storeSettings(@RequestBody GlobalSettingsResource settings) {
        return globalSettingsService.storeSettings(settings);
    }

    @GetMapping(value = "/system", produces = APPLICATION_JSON_VALUE)
    public SystemSettingsResource getSystemSettings() {
        return systemSettingsService.loadSettings();
    }
}
