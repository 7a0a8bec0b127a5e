/*
 * Returns the studies that the session's active HIS token grants. The handler compares the
 * credentials of the HIS token in the security context with the token stored in the session as the
 * active one. When they differ, it authenticates the active token again through the available
 * provider and merges the resulting HIS action into the current authentication. It then collects,
 * from every study map of that action, the entries whose token equals the active credentials.
 */
package com.ellerel.meddream.api.controller;

import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.content.model.StudyId;
import com.ellerel.meddream.md.auth.condition.HisControllerCondition;
import com.ellerel.meddream.md.auth.provider.BaseAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.HisAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.SwisscomKosAuthenticationProvider;
import com.ellerel.meddream.md.auth.token.AuthenticationTokenFactory;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the direct URL  processing.
 * After checking it populates the list of user's studies.
 */
@RestController
@Conditional(HisControllerCondition.class)
public class HisController {
    @Autowired(required = false)
    AuthenticationTokenFactory.HisAuthenticationTokenFactory hisAuthenticationTokenFactory;
    /**
     * Both providers are optional beans and stay null when absent; addStudy asserts that at least
     * one of them exists.
     */
    @Autowired(required = false)
    SwisscomKosAuthenticationProvider swisscomKosAuthenticationProvider;
    @Autowired(required = false)
    HisAuthenticationProvider hisAuthenticationProvider;

    final AuthenticationHisProperties hisProperties;

    public HisController(AuthenticationHisProperties hisProperties) {
        this.hisProperties = hisProperties;
    }

    @GetMapping("/his")
    public List<StudyId> addStudy(HttpServletRequest request) {
        // Fails with IllegalArgumentException when neither provider bean exists, before the
        // session or security context is read.
        Assert.isTrue(
                hisAuthenticationProvider != null || swisscomKosAuthenticationProvider != null,
                "Missing HIS authentication providers."
        );

        List<StudyId> ret = new ArrayList<>();
        HisAuthenticationToken currentAuthentication = getAuthentication();
        final HisAuthenticationToken activeToken = (HisAuthenticationToken) request.getSession().getAttribute("ACTIVE-HIS-AUTHENTICATION-TOKEN");

        // Only when the credentials differ is the active token authenticated again and its HIS
        // action merged into the current one; matching credentials skip the provider call.
        if (!currentAuthentication.getCredentials().equals(activeToken.getCredentials())) {
            HisAuthenticationToken newAuthentication = getNewHisAuthentication(activeToken);
            currentAuthentication.getHisAction().merge(newAuthentication.getHisAction());
        }

        // Each map value records a study's uid, its storage and the token it came with; entries
        // carrying any token other than the active credentials are left out of the result.
        currentAuthentication.getHisAction().getStudies().stream().forEach(s -> s.values().forEach(studyWithHistory -> {
            if (activeToken.getCredentials().equals(studyWithHistory.getToken())) {
                ret.add(new StudyId(studyWithHistory.getStudyUid(), studyWithHistory.getStorage()));
            }
        }));

        return ret;
    }

    private HisAuthenticationToken getNewHisAuthentication(HisAuthenticationToken token) {
        return (HisAuthenticationToken) getProvider().authenticate(token);
    }

    /**
     * Prefers the HIS provider and otherwise falls back to the other one, which the assertion in
     * addStudy guarantees is present.
     */
    BaseAuthenticationProvider getProvider() {
        if (hisAuthenticationProvider != null) {
            return hisAuthenticationProvider;
        }
        return swisscomKosAuthenticationProvider;
    }

    /**
     * Expects the security context to hold a HisAuthenticationToken; any other authentication type
     * fails the cast with ClassCastException.
     */
    HisAuthenticationToken getAuthentication() {
        return (HisAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
    }

}
