package com.ellerel.meddream.api.controller;

import com.ellerel.meddream.api.resource.IsAuthenticatedResource;
import com.ellerel.meddream.configuration.MedDreamProperties;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.service.LicensingService;

import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The log-in and its state. The security chain authenticates the user name and password of a
 * log-in before it reaches this controller, so both answers tell how the session is signed in.
 * A refresh keeps the session's licence connection from being dropped as idle.
 */
@RestController
public class AuthenticationController {

    private final MedDreamProperties medDreamProperties;
    private final LicensingService licensingService;

    public AuthenticationController(MedDreamProperties medDreamProperties, LicensingService licensingService) {
        this.medDreamProperties = medDreamProperties;
        this.licensingService = licensingService;
    }

    @PostMapping("/login")
    public IsAuthenticatedResource login() {
        return isAuthenticated();
    }

    @GetMapping("/isAuthenticated")
    public IsAuthenticatedResource isAuthenticated() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        IsAuthenticatedResource.AuthenticatedStatus status = IsAuthenticatedResource.AuthenticatedStatus.NONE;
        if (authentication instanceof HisAuthenticationToken) {
            status = IsAuthenticatedResource.AuthenticatedStatus.HIS;
        } else if (authentication != null && authentication.isAuthenticated()
                && !(authentication instanceof AnonymousAuthenticationToken)) {
            status = IsAuthenticatedResource.AuthenticatedStatus.APP;
        }
        return new IsAuthenticatedResource(status, medDreamProperties.isLoginEnabled());
    }

    @GetMapping("/refresh")
    public void refresh(HttpSession session) {
        licensingService.refresh(session.getId());
    }
}
