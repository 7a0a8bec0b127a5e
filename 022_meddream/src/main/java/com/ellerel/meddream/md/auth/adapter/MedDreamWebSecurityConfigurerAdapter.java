/*
 * Sets up the first security filter chain, which covers the API paths in URL_PATTERN and requires
 * an authenticated user for all of them. Authentication comes from whichever optional provider
 * beans exist. configure(AuthenticationManagerBuilder) adds each non-null one and stops start-up
 * if more than one serves the login form or more than one serves URLs. Unauthenticated requests
 * get 403 rather than a log-in challenge, and denied ones go to CustomAccessDeniedHandler. /logout
 * ends the session and drops its LicensingService connection.
 */
package com.ellerel.meddream.md.auth.adapter;

import com.ellerel.meddream.configuration.RemotingSecurityProperties;
import com.ellerel.meddream.md.auth.CsrfTokenResponseHeaderBindingFilter;
import com.ellerel.meddream.md.auth.CustomAccessDeniedHandler;
import com.ellerel.meddream.md.auth.CustomAuthenticationFilter;
import com.ellerel.meddream.md.auth.provider.BasicAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.CustomLdapAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.DbConnectionAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.Dcm4cheeAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.DcmsysAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.EdgeAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.HisAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.InMemoryAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.MeddreamAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.PacsoneAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.SwisscomKosAuthenticationProvider;
import com.ellerel.meddream.service.LicensingService;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.authentication.Http403ForbiddenEntryPoint;
import org.springframework.security.web.authentication.logout.HttpStatusReturningLogoutSuccessHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RegexRequestMatcher;
import org.springframework.util.Assert;

@Order(1)
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(securedEnabled = true)
public class MedDreamWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MedDreamWebSecurityConfigurerAdapter.class);

    /**
     * Matched against the whole path plus any query string, so entries without ".*", such as
     * /login or /features, match only that exact path.
     */
    private static final String URL_PATTERN = "^(" +
        "/isAuthenticated" +
        "|/studies.*" +
        "|/patients.*" +
        "|/search.*" +
        "|/settings.*" +
        "|/system.*" +
        "|/license.*" +
        "|/plugins.*" +
        "|/logout" +
        "|/study.*" +
        "|/forward.*" +
        "|/his.*" +
        "|/login" +
        "|/refresh" +
        "|/actions.*" +
        "|/features" +
        "|/share.*" +
        "|/info.*" +
        "|/export.*" +
        "|/archive.*" +
        "|/report.*" +
        ")";

    @Autowired
    RemotingSecurityProperties remotingSecurityProperties;
    @Autowired
    CustomAuthenticationFilter customAuthenticationFilter;
    @Autowired
    LicensingService licensingService;
    /**
     * The qualifier tells this bean apart from kerberosLdapAuthenticationProvider, which has the
     * same type.
     */
    @Autowired(required = false)
    @Qualifier("customLdapAuthenticationProvider")
    CustomLdapAuthenticationProvider customLdapAuthenticationProvider;
    /**
     * Each provider field is optional. When no bean of its type exists, the field stays null and
     * its add...IfAvailable helper skips it.
     */
    @Autowired(required = false)
    InMemoryAuthenticationProvider inMemoryAuthenticationProvider;
    @Autowired(required = false)
    SwisscomKosAuthenticationProvider swisscomKosAuthenticationProvider;
    @Autowired(required = false)
    PacsoneAuthenticationProvider pacsoneAuthenticationProvider;
    @Autowired(required = false)
    Dcm4cheeAuthenticationProvider dcm4cheeAuthenticationProvider;
    @Autowired(required = false)
    DbConnectionAuthenticationProvider dbConnectionAuthenticationProvider;
    @Autowired(required = false)
    EdgeAuthenticationProvider edgeAuthenticationProvider;
    @Autowired(required = false)
    MeddreamAuthenticationProvider meddreamAuthenticationProvider;
    @Autowired(required = false)
    DcmsysAuthenticationProvider dcmsysAuthenticationProvider;
    @Autowired(required = false)
    BasicAuthenticationProvider basicAuthenticationProvider;
    @Autowired(required = false)
    HisAuthenticationProvider hisAuthenticationProvider;
    @Autowired(required = false)
    @Qualifier("kerberosLdapAuthenticationProvider")
    CustomLdapAuthenticationProvider kerberosLdapAuthenticationProvider;

    /**
     * The chain sees only URL_PATTERN requests, so the 403 entry point covers every request it
     * handles. The custom filter runs after BasicAuthenticationFilter, and the CSRF header filter
     * runs after CsrfFilter so the request's token already exists. /login is exempt from CSRF, so
     * a log-in can be posted before the client holds a token.
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Header options come from RemotingSecurityProperties, the same way as in the anonymous
        // chain.
        SecurityHeadersUtils.setSecurityHeaders(http, remotingSecurityProperties);
        // see spring security help, Security Matchers section for details
        http
            .regexMatcher(URL_PATTERN)
            .addFilterAfter(customAuthenticationFilter, BasicAuthenticationFilter.class)
            .addFilterAfter(new CsrfTokenResponseHeaderBindingFilter(), CsrfFilter.class)
            .authorizeRequests()
                .anyRequest()
                    .authenticated()
                .and()
            .csrf()
                .ignoringAntMatchers("/login")
                .and()
            .exceptionHandling()
                .defaultAuthenticationEntryPointFor(
                        new Http403ForbiddenEntryPoint(),
                        new RegexRequestMatcher(URL_PATTERN, null)
                )
                .accessDeniedHandler(accessDeniedHandler())
            .and()
                .headers().contentTypeOptions();
        // /logout is in URL_PATTERN, so it reaches this chain. The ant matcher accepts any HTTP
        // method, and a successful logout answers with a status code instead of a redirect. The
        // session's licence connection, made at log-in, ends with it.
        http
                .logout()
                .logoutRequestMatcher(new AntPathRequestMatcher("/logout"))
                .addLogoutHandler((request, response, authentication) -> {
                    // getSession(false) returns null instead of creating a session, so a logout
                    // without a session disconnects nothing.
                    HttpSession session = request.getSession(false);
                    // isConnected is checked first, so disconnect is called only for a session
                    // that LicensingService reports as connected.
                    if (session != null && licensingService.isConnected(session.getId()))
                        licensingService.disconnect(session.getId());
                })
                .logoutSuccessHandler(new HttpStatusReturningLogoutSuccessHandler());
    }

    @Bean
    public AccessDeniedHandler accessDeniedHandler() {
        return new CustomAccessDeniedHandler();
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // Providers are added in this order, which is also the order in which the built manager
        // tries them. Two counters keep login-form providers apart from URL providers; only the
        // third helper and the HIS helper count for URLs. For example, LDAP plus HIS gives 1 and 1
        // and passes, while LDAP plus in-memory gives 2 for the form.
        int numOfActiveAppAuthProviders = 0;
        int numOfActiveHisAuthProviders = 0;
        numOfActiveAppAuthProviders += addLdapAuthenticationProviderIfAvailable(auth) ?  1 : 0;
        numOfActiveAppAuthProviders += addInMemoryAuthenticationProviderIfAvailable(auth) ?  1 : 0;
        numOfActiveHisAuthProviders += addSwisscomKosAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveAppAuthProviders += addPacsoneAuthenticationProviderIfAvailable(auth) ?  1 : 0;
        numOfActiveAppAuthProviders += addDcm4cheeAuthenticationProviderIfAvailable(auth) ?  1 : 0;
        numOfActiveAppAuthProviders += addDbConnectionAuthenticationProviderIfAvailable(auth) ?  1 : 0;
        numOfActiveAppAuthProviders += addEdgeAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveAppAuthProviders += addMeddreamAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveAppAuthProviders += addDcmsysAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveAppAuthProviders += addBasicAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveHisAuthProviders += addHisAuthenticationProviderIfAvailable(auth) ? 1 : 0;
        numOfActiveAppAuthProviders += addKerberosLdapAuthenticationProviderIfAvailable(auth) ? 1 : 0;

        LOGGER.debug("Number of active authentication providers: {} for login form, {} for URLs"
            , numOfActiveAppAuthProviders
            , numOfActiveHisAuthProviders);

        // With no providers at all, only an error is logged; start-up is not stopped here.
        if (numOfActiveAppAuthProviders + numOfActiveHisAuthProviders == 0)
            LOGGER.error("No authentication methods configured, check spring.profiles.include");

        // Assert.isTrue throws IllegalArgumentException with this message when a count reaches 2,
        // which aborts the security configuration.
        Assert.isTrue(numOfActiveAppAuthProviders < 2,
            "Too many (" + numOfActiveAppAuthProviders + ") authentication methods for the login form, check spring.profiles.include");
        Assert.isTrue(numOfActiveHisAuthProviders < 2,
            "Too many (" + numOfActiveHisAuthProviders + ") authentication methods for URLs, check spring.profiles.include");
    }

    /**
     * Each add...IfAvailable helper registers its provider only when the field is non-null and
     * returns whether it did. configure turns that result into a count of 1 or 0.
     */
    private boolean addLdapAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
        if (null != customLdapAuthenticationProvider)
        {
            auth.authenticationProvider(customLdapAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }

	private boolean addInMemoryAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != inMemoryAuthenticationProvider)
		{
			auth.authenticationProvider(inMemoryAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Counted toward URL authentication, not the login form.
	 */
	private boolean addSwisscomKosAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != swisscomKosAuthenticationProvider)
		{
			auth.authenticationProvider(swisscomKosAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean addPacsoneAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != pacsoneAuthenticationProvider)
		{
			auth.authenticationProvider(pacsoneAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean addDcm4cheeAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != dcm4cheeAuthenticationProvider)
		{
			auth.authenticationProvider(dcm4cheeAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean addDbConnectionAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != dbConnectionAuthenticationProvider)
		{
			auth.authenticationProvider(dbConnectionAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean addEdgeAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
		if (null != edgeAuthenticationProvider)
		{
			auth.authenticationProvider(edgeAuthenticationProvider);
			return true;
		}
		else
		{
			return false;
		}
	}

    private boolean addMeddreamAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
        if (null != meddreamAuthenticationProvider)
        {
            auth.authenticationProvider(meddreamAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean addDcmsysAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
        if (null != dcmsysAuthenticationProvider)
        {
            auth.authenticationProvider(dcmsysAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean addBasicAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
        if (null != basicAuthenticationProvider)
        {
            auth.authenticationProvider(basicAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The other provider counted toward URL authentication; together with the one added third, it
     * would push that count to 2.
     */
    private boolean addHisAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth) {
        if (null != hisAuthenticationProvider)
        {
            auth.authenticationProvider(hisAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }

	/**
	 * Added last, after the first LDAP provider. Both count toward the login form, so having both
	 * beans fails the first Assert.
	 */
	private boolean addKerberosLdapAuthenticationProviderIfAvailable(final AuthenticationManagerBuilder auth
    ) {
        if (null != kerberosLdapAuthenticationProvider)
        {
            auth.authenticationProvider(kerberosLdapAuthenticationProvider);
            return true;
        }
        else
        {
            return false;
        }
    }
}
