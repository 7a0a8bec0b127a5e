/*
 * Authenticates against the database through the base class, then adds to the resulting token's
 * extra parameters. One is a view-private flag, set from whether the token holds the view-private
 * role. The others are first and last names taken from authorities that carry name prefixes. At
 * startup it also requires a database name and an authorities query.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.token.ExtraParametersHolder;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

/**
 * Implementation of an {@link org.springframework.security.authentication.AuthenticationProvider} that is
 * intended to authenticate using username and password from provided database.
 */
public class PacsoneAuthenticationProvider extends BaseDbConnectionAuthenticationProvider {

    private static final String ROLE_FIRST_NAME_PREFIX = "ROLE_FIRST_NAME_";
    private static final String ROLE_LAST_NAME_PREFIX = "ROLE_LAST_NAME_";

    public PacsoneAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties,
                                         Authorization authorization, LicensingService licensingService,
                                         ApplicationEventPublisher publisher) {
        super(authDatabaseProperties, authorization, licensingService, publisher);
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            // The returned token must be an ExtraParametersHolder with non-null extra parameters,
            // which are changed in place on that same token.
            Authentication token = super.authenticate(authentication);

            ExtraParameters extraParameters = ((ExtraParametersHolder) token).getExtraParameters();
            extraParameters.addParameter(ExtraParameters.Parameter.PACSONE_VIEW_PRIVATE, RoleUtils.hasRole(token,
                    Roles.AppRole.ROLE_VIEW_PRIVATE.getSpringRole()));

            // For example, the authority "ROLE_FIRST_NAME_Anna" sets the first name "Anna".
            // replace removes every occurrence of the prefix, not only the leading one.
            for(GrantedAuthority authority : token.getAuthorities()) {
                if(authority.getAuthority().startsWith(ROLE_FIRST_NAME_PREFIX)) {
                    extraParameters.addParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME,
                            authority.getAuthority().replace(ROLE_FIRST_NAME_PREFIX, ""));
                } else if(authority.getAuthority().startsWith(ROLE_LAST_NAME_PREFIX)) {
                    extraParameters.addParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME,
                            authority.getAuthority().replace(ROLE_LAST_NAME_PREFIX, ""));
                }
            }

            return token;
        } catch (Exception e) {
            // Failures from the base authentication and from the casts above are converted here.
            throw throwAuthException(e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The base class checks run first, then the two checks specific to this provider.
        super.afterPropertiesSet();

        Assert.hasLength(authDatabaseProperties.getDatabaseName(), "Missing property 'authentication.database.databaseName'.");
        Assert.hasLength(authDatabaseProperties.getAuthoritiesByUsernameQuery(), "Missing property 'authentication.database.authoritiesByUsernameQuery'.");
    }
}
