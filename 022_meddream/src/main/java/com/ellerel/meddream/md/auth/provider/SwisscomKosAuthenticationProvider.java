/*
 * Authenticates by passing the credentials as a token to the PACS gateway in a study search. If at
 * least one study comes back, the caller becomes a HIS user whose action lists those studies. Its
 * session details come from the session info JSON on the first study. An empty result or any
 * exception ends in AccessDeniedException. Exceptions are first logged and, when auditing is
 * enabled, may be published as an audit event.
 */
package com.ellerel.meddream.md.auth.provider;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.audit.AuditMessageFactory;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.util.EventPublisherUtil;
import com.ellerel.pacs.gateway.model.StudyResponse;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Implementation of an {@link org.springframework.security.authentication.AuthenticationProvider} that is
 * intended to authenticate Swisscom token requests.
 */
public class SwisscomKosAuthenticationProvider extends BaseAuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SwisscomKosAuthenticationProvider.class);

    private final Authorization authorization;
    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final AuditMessageFactory auditMessageFactory;
    private final AuditConfiguration auditConfiguration;

    public SwisscomKosAuthenticationProvider(Authorization authorization, PacsGatewayWrapper pacsGatewayWrapper,
                                             LicensingService licensingService, ApplicationEventPublisher publisher,
                                             AuditMessageFactory auditMessageFactory, AuditConfiguration auditConfiguration) {
        super(publisher, licensingService);
        this.authorization = authorization;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        this.auditMessageFactory = auditMessageFactory;
        this.auditConfiguration = auditConfiguration;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        HttpSession httpSession = getHttpSession(authentication);

        try {
            // The token and session id reach the gateway as extra parameters, and the same object
            // is attached to the resulting token.
            ExtraParameters extraParameters = new ExtraParameters();
            extraParameters.addParameter(ExtraParameters.Parameter.SWISSCOM_TOKEN, authentication.getCredentials());
            extraParameters.addParameter(ExtraParameters.Parameter.SESSION_ID, httpSession.getId());

            // The query sets no criteria, so the studies found depend only on what the gateway
            // returns for this token.
            SearchAPI.Query query = new SearchAPI.Query();
            Collection<StudyResponse> responses = pacsGatewayWrapper.findStudies(query, extraParameters);

            // An empty result skips the audit step and falls through to the denial below.
            if(!responses.isEmpty()) {
                Collection<GrantedAuthority> grantedAuthorities = new ArrayList<>();
                grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_USER.getSpringRole()));
                grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_HIS_USER.getSpringRole()));

                // The incoming principal is kept as is, unlike HisAuthenticationProvider, which
                // substitutes a configured user.
                Authentication auth = new HisAuthenticationToken((String) authentication.getCredentials(),
                        authentication.getPrincipal(), new HisAction.Builder(
                                pacsGatewayWrapper, Collections.emptyList())
                        .withStudyResponses(responses, (String) authentication.getCredentials())
                        .build(), grantedAuthorities, extraParameters,
                        getSessionDetails(responses.iterator().next(), httpSession));

                // Runs before grantCustomAuthorities, so if granting throws, afterSuccess has
                // already run and the request is still denied.
                afterSuccess(httpSession);

                return authorization.grantCustomAuthorities(auth, httpSession.getId());
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            logAtnaRecord(httpSession, e);
        }

        // Reached both on an empty study list and after any caught exception.
        throw new AccessDeniedException("KOS validation " + authentication.getCredentials() + " not passed.");
    }

    /**
     * The SESSION_INFO attribute must be a String holding a JSON object. A non-String value throws
     * ClassCastException and invalid JSON throws JsonProcessingException, and authenticate turns
     * either into a denial.
     */
    private SessionDetails getSessionDetails(StudyResponse studyResponse, HttpSession httpSession) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, Object> map = objectMapper.readValue(
                (String) studyResponse.getStudy().getAttribute(Tags.SESSION_INFO), HashMap.class);
        return new SessionDetails(httpSession, null, map);
    }

    public void logAtnaRecord(HttpSession httpSession, Exception e) {
        // Audits only when auditing is enabled and the message contains "{". The message is parsed
        // as a JSON map, so a message like {"a":1} yields a map with key "a".
        if(auditConfiguration.isEnabled() && e.getMessage() != null && e.getMessage().contains("{")) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                Map<String, Object> map = objectMapper.readValue(
                        e.getMessage(), HashMap.class);
                // Uses the publisher field inherited from the base class.
                EventPublisherUtil.publishAuditEvent(publisher, this,
                        auditMessageFactory.createInstanceAccessedMessage(null,
                                new SessionDetails(httpSession, null, map)));
            } catch (Exception ex) {
                // Parse and publish failures are only logged, so the caller's denial still
                // follows.
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Accepts the same token type as HisAuthenticationProvider.
     */
    @Override
    public boolean supports(Class<?> authentication) {
        return HisAuthenticationToken.class.isAssignableFrom(authentication);
    }

}
