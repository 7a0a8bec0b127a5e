/*
 * Authenticates users against credentials stored in a database. A Spring
 * DaoAuthenticationProvider, built once in the constructor, loads users and authorities through
 * JdbcDaoImpl using the configured queries and service-account login, and checks the password with
 * the subclass's encoder. authenticate delegates to it, adds custom authorities tied to the HTTP
 * session, runs the role check and records the login, mapping any failure to an
 * AccessDeniedException. afterPropertiesSet rejects configurations without the service-account
 * username or password.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.service.LicensingService;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.userdetails.jdbc.JdbcDaoImpl;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.Assert;

public abstract class BaseDbAuthenticationProvider extends BaseAuthenticationProvider implements InitializingBean {

    protected final BaseAuthenticationDatabaseProperties authDatabaseProperties;
    protected final Authorization authorization;

    /**
     * Built in the constructor; its encoder and user lookup do not change afterwards.
     */
    private final DaoAuthenticationProvider authenticationProvider;

    protected abstract PasswordEncoder passwordEncoder();

    public BaseDbAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties,
                                        Authorization authorization,
                                        LicensingService licensingService,
                                        ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.authDatabaseProperties = authDatabaseProperties;
        this.authorization = authorization;

        authenticationProvider = new DefaultLocaleDaoAuthenticationProvider();
        // passwordEncoder() is abstract and runs here before the subclass constructor body, so an
        // implementation must not depend on the subclass's own fields.
        authenticationProvider.setPasswordEncoder(passwordEncoder());
        authenticationProvider.setUserDetailsService(jdbcDaoImpl());
    }

    private JdbcDaoImpl jdbcDaoImpl() {
        JdbcDaoImpl jdbcDao = new JdbcDaoImpl();
        jdbcDao.setUsersByUsernameQuery(authDatabaseProperties.getUsersByUsernameQuery());
        jdbcDao.setAuthoritiesByUsernameQuery(authDatabaseProperties.getAuthoritiesByUsernameQuery());
        // Group authorities are off, so only the authorities query supplies roles.
        jdbcDao.setEnableGroups(false);
        jdbcDao.setDataSource(dataSource());
        return jdbcDao;
    }

    /**
     * Pooled Hikari source that logs in with the configured service account. Each call builds a
     * new pool; the constructor calls it once, through jdbcDaoImpl.
     */
    protected DataSource dataSource() {
        return DataSourceBuilder
                .create()
                .type(HikariDataSource.class)
                .url(authDatabaseProperties.getJdbcUrl())
                .username(authDatabaseProperties.getUsername())
                .password(authDatabaseProperties.getPassword())
                .build();
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            // This runs inside the try, so a missing or wrong session detail is also reported as a
            // generic system error.
            HttpSession httpSession = getHttpSession(authentication);

            // On a wrong password or unknown user the delegate throws an AuthenticationException,
            // which throwAuthException maps to the bad-credentials message.
            Authentication ret = authorization.grantCustomAuthorities(authenticationProvider.authenticate(authentication), httpSession.getId());
            throwIfRolesAreMissing(ret);
            afterSuccess(httpSession);
            return ret;
        } catch (Exception e) {
            throw throwAuthException(e);
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return authenticationProvider.supports(authentication);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Checked at bean start-up, so a missing service login fails the application context
        // rather than the first login.
        Assert.notNull(authDatabaseProperties.getUsername(), "Missing property 'authentication.database.username'.");
        Assert.notNull(authDatabaseProperties.getPassword(), "Missing property 'authentication.database.password'.");
    }

    /*
     * Add Default locale
     * */
    public static class DefaultLocaleDaoAuthenticationProvider extends DaoAuthenticationProvider {

        /**
         * Resolves Spring Security messages in the JVM default locale captured at construction,
         * replacing the provider's default accessor.
         */
        public DefaultLocaleDaoAuthenticationProvider() {
            messages = new MessageSourceAccessor(new SpringSecurityMessageSource(), Locale.getDefault());
        }
    }
}
