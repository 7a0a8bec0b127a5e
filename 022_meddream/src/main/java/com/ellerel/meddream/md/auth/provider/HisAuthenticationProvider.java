/*
 * Authenticates HIS requests in one of two modes, chosen by whether a token service address is
 * configured. With no address, the raw request parameters become an action against the single
 * available PACS. With an address, the restrictions in a JSON token request drive the action, the
 * patient authorities and the extra parameters. afterPropertiesSet checks at startup that the
 * configuration fits the chosen mode. authenticate runs the chosen mode, checks the study count
 * against the configured maximum, calls afterSuccess with the session, and turns any failure into
 * an authentication exception through the base class's throwAuthException.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.action.JsonTokenRequest;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Implementation of an {@link org.springframework.security.authentication.AuthenticationProvider} that is
 * intended to authenticate HIS token requests.
 *
 */
public class HisAuthenticationProvider extends BaseAuthenticationProvider implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(HisAuthenticationProvider.class);

    private final Authorization authorization;
    private final PacsGatewayWrapper pacsGatewayWrapper;
    private final AuthenticationHisProperties hisProperties;

    public HisAuthenticationProvider(AuthenticationHisProperties hisProperties, Authorization authorization,
                                     PacsGatewayWrapper pacsGatewayWrapper, LicensingService licensingService,
                                     ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.hisProperties = hisProperties;
        this.authorization = authorization;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
    }

    /**
     * Do auth parameters validation.
     */
    @Override
    public void afterPropertiesSet() {
        // Without a token service, the parameter mode allows fewer than two PACS ids. It also
        // needs exactly one valid-his-params entry, taken from five allowed values. The combined
        // "patient,accnum" is a single whole string, not two list items.
        if (StringUtils.isEmpty(hisProperties.getTokenServiceAddress())) {
            Assert.isTrue(pacsGatewayWrapper.getAvailablePacsIds().size() < 2, "Multi PACS not allowed.");

            Assert.notEmpty(hisProperties.getValidHisParams(), "Missing property 'authentication.his.valid-his-params'.");
            Assert.isTrue(hisProperties.getValidHisParams().size() == 1, "Property 'authentication.his.valid-his-params' " +
                    "has too much items '" + hisProperties.getValidHisParams().size() + "'.");
            Assert.isTrue("study".equals(hisProperties.getValidHisParams().get(0)) ||
                            "file".equals(hisProperties.getValidHisParams().get(0)) ||
                            "patient".equals(hisProperties.getValidHisParams().get(0)) ||
                            "accnum".equals(hisProperties.getValidHisParams().get(0)) ||
                            "patient,accnum".equals(hisProperties.getValidHisParams().get(0)),
                    "Incorrect authentication.his.valid-his-params value " + hisProperties.getValidHisParams().get(0));
        } else {
            // In token mode the list must be empty, so any configured entry fails startup as
            // redundant.
            Assert.isTrue(hisProperties.getValidHisParams().isEmpty(), "Redundant property " +
                    "'authentication.his.valid-his-params'.");
        }
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        // The details must be a SessionDetails. This cast sits outside the try, so a wrong type
        // fails with a plain ClassCastException and does not pass through throwAuthException.
        HttpSession httpSession = ((SessionDetails) authentication.getDetails()).getHttpSession();
        try {
            Authentication auth;
            if(StringUtils.isEmpty(hisProperties.getTokenServiceAddress())) {
                auth = insecureAuthentication(authentication, httpSession);
            } else {
                auth = tokenAuthentication(authentication, httpSession);
            }

            // This check runs after either mode. For example, with max-objects 10, an action
            // naming 11 studies fails here, and the Assert's IllegalArgumentException is caught
            // below like any other failure. The cast relies on both modes returning a
            // HisAuthenticationToken.
            Assert.isTrue(((HisAuthenticationToken)auth).getHisAction().getStudies().size() <= hisProperties.getMaxObjects(),
                    String.format("Can not open too many (%d) objects at once", ((HisAuthenticationToken)auth)
                            .getHisAction().getStudies().size()));

            // Runs only after the study count check has passed.
            afterSuccess(httpSession);

            return auth;
        } catch (Exception e) {
            // In parameter mode the exception alone is passed on. In token mode its own message is
            // passed as well.
            if(StringUtils.isEmpty(hisProperties.getTokenServiceAddress())) {
                throw throwAuthException(e);
            } else {
                throw throwAuthException(e, e.getMessage());
            }
        }
    }

    /**
     * Builds the HisAction from raw request parameters, with no patient authorities, against the
     * first id returned by getAvailablePacsIds. If there are no ids, next() throws
     * NoSuchElementException, which authenticate converts through throwAuthException.
     */
    private Authentication insecureAuthentication(Authentication authentication, HttpSession httpSession) {
        try {
            String token = (String) authentication.getCredentials();
            HisAuthenticationToken hisAuthenticationToken = (HisAuthenticationToken) authentication;
            Map<String, List<String>> requestParams = hisAuthenticationToken.getRequestParams();
            HisAction hisAction = new HisAction.Builder(pacsGatewayWrapper, Collections.emptyList())
                    .withMap(requestParams, pacsGatewayWrapper.getAvailablePacsIds().iterator().next(), hisProperties, token)
                    .build();

            // Every user in this mode gets the base user role plus the HIS role. No extra
            // parameters are attached (null).
            Collection<GrantedAuthority> grantedAuthorities = new ArrayList<>();
            grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_USER.getSpringRole()));
            grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_HIS_USER.getSpringRole()));

            return authorization.grantCustomAuthorities(new HisAuthenticationToken((String)authentication.getCredentials(),
                    createPrincipal(), hisAction, grantedAuthorities, null, hisAuthenticationToken.getDetails()), httpSession.getId());
        } catch (LicenseException e) {
            // Only LicenseException is wrapped here. Other runtime exceptions reach authenticate's
            // catch unchanged.
            throw new AuthorizationServiceException(e.getMessage(), e);
        }
    }

    /**
     * The principal is always the configured HIS username, with an empty password and no
     * authorities, whatever the request carried.
     */
    Object createPrincipal() {
        return new User(hisProperties.getUsername(), "", Collections.emptyList());
    }

    /**
     * Token mode. The restrictions may be null, and both checks below guard against that before
     * reading the patient list.
     */
    private Authentication tokenAuthentication(Authentication authentication, HttpSession httpSession) {
        String token = (String) authentication.getCredentials();
        HisAuthenticationToken hisAuthenticationToken = (HisAuthenticationToken) authentication;
        JsonTokenRequest jsonTokenRequest = hisAuthenticationToken.getJsonTokenRequest();
        JsonTokenRequest.Restrictions restrictions = jsonTokenRequest.getRestrictions();
        ExtraParameters extraParameters = JsonTokenRequest.Restrictions.toExtraParameters(restrictions);

        List<GrantedAuthority> patientAccessAuthorities = new ArrayList<>();
        LOGGER.debug("params={}", jsonTokenRequest);
        // All restricted patients go into one authority, joined by commas. For example, patients
        // ["A","B"] give "TAG_VALUE_00100020=A,B".
        if (restrictions != null && restrictions.getPatient() != null)
            patientAccessAuthorities.add(new SimpleGrantedAuthority("TAG_VALUE_00100020=" + String.join(",", restrictions.getPatient())));
        // With allowOnePatientViewOnly set, a patient list of ["A","B"] fails here. A request with
        // no restrictions or no patient list passes unchecked.
        if (hisProperties.isAllowOnePatientViewOnly() && restrictions != null && restrictions.getPatient() != null)
            Assert.isTrue(hisAuthenticationToken.getJsonTokenRequest().getRestrictions().getPatient().size() == 1,
                    "Restrictions by patient must contain single patient when property 'allowOnePatientViewOnly' is set.");
        // The same patient authorities go to the builder and are also added to the granted
        // authorities below.
        HisAction hisAction = new HisAction.Builder(pacsGatewayWrapper, patientAccessAuthorities)
                .withJsonTokenRequest(jsonTokenRequest, token)
                .build();

        Collection<GrantedAuthority> grantedAuthorities = new ArrayList<>();
        grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_USER.getSpringRole()));
        grantedAuthorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_HIS_USER.getSpringRole()));
        grantedAuthorities.addAll(patientAccessAuthorities);

        try {
            Authentication ret;
            // If the action carries no roles, authorities come from grantCustomAuthorities, keyed
            // by the session id. Otherwise each action role is mapped through Roles.Factory and
            // added, and the token is connected to licensing directly without
            // grantCustomAuthorities.
            if(hisAction.getRoles().isEmpty()) {
                ret = authorization.grantCustomAuthorities(new HisAuthenticationToken((String)authentication.getCredentials(),
                        createPrincipal(), hisAction, grantedAuthorities, extraParameters,
                        hisAuthenticationToken.getDetails()), httpSession.getId());
            } else {
                for(String role : hisAction.getRoles()) {
                    // The search role is the one action role left out of the granted authorities.
                    if(!Roles.AppRole.ROLE_SEARCH.getRole().equals(role))
                        grantedAuthorities.add(new SimpleGrantedAuthority(Roles.Factory.getRole(role).getSpringRole()));
                }
                ret = new HisAuthenticationToken((String)authentication.getCredentials(), createPrincipal(), hisAction,
                        grantedAuthorities, extraParameters, hisAuthenticationToken.getDetails());
                authorization.connectLicensing((HisAuthenticationToken) ret);
            }

            return ret;
        } catch (LicenseException e) {
            throw new AuthorizationServiceException(e.getMessage(), e);
        }
    }

    /**
     * Accepts HisAuthenticationToken and its subclasses, the same token type
     * SwisscomKosAuthenticationProvider accepts.
     */
    @Override
    public boolean supports(Class<?> authentication) {
        return HisAuthenticationToken.class.isAssignableFrom(authentication);
    }

}
