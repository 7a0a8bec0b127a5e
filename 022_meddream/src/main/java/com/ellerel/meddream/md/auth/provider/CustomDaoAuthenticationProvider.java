/*
 * Authenticates users against a separately configured database and then enriches the result. The
 * constructor builds a JdbcDaoImpl over a new Hikari connection pool from authDatabaseProperties
 * and installs it as the user details service. authenticate delegates lookup and credential checks
 * to DaoAuthenticationProvider and passes each successful result to
 * Authorization.grantCustomAuthorities.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.jdbc.JdbcDaoImpl;
import org.springframework.util.Assert;

@Deprecated
public class CustomDaoAuthenticationProvider extends DaoAuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDaoAuthenticationProvider.class);

    protected final BaseAuthenticationDatabaseProperties authDatabaseProperties;
    protected final Authorization authorization;

    public CustomDaoAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization) {
        this.authDatabaseProperties = authDatabaseProperties;
        this.authorization = authorization;

        // Runs inside the constructor, so both fields must already be assigned; a subclass
        // overriding jdbcDaoImpl or dataSource runs before its own fields are initialized.
        setUserDetailsService(jdbcDaoImpl());
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            // Only a successful result from super.authenticate reaches grantCustomAuthorities,
            // called with an empty second argument; bad-credential and other authentication
            // exceptions propagate unchanged.
            return authorization.grantCustomAuthorities(super.authenticate(authentication), "");
        } catch (InternalAuthenticationServiceException e) {
            LOGGER.error(e.getMessage(), e);
            // The lookup failure is logged with its cause, but the caller gets only a "not found"
            // message.
            throw new AuthorizationServiceException("User " + authentication.getPrincipal() + " not found.");
        }
    }

    @Override
    protected void doAfterPropertiesSet() {
        // Assert.notNull rejects only null, so an empty username or password passes these checks.
        Assert.notNull(authDatabaseProperties.getUsername(), "A username must be set");
        Assert.notNull(authDatabaseProperties.getPassword(), "A password must be set");
    }

    protected JdbcDaoImpl jdbcDaoImpl() {
        JdbcDaoImpl jdbcDao = new JdbcDaoImpl();
        jdbcDao.setUsersByUsernameQuery(authDatabaseProperties.getUsersByUsernameQuery());

        // A null or empty query disables the per-user authority lookup instead of leaving the
        // default query in place; the group branch below works the same way.
        if (StringUtils.isEmpty(authDatabaseProperties.getAuthoritiesByUsernameQuery())) {
            jdbcDao.setEnableAuthorities(false);
        } else {
            jdbcDao.setAuthoritiesByUsernameQuery(authDatabaseProperties.getAuthoritiesByUsernameQuery());
        }

        if (StringUtils.isEmpty(authDatabaseProperties.getGroupAuthoritiesByUsernameQuery())) {
            jdbcDao.setEnableGroups(false);
        } else {
            jdbcDao.setGroupAuthoritiesByUsernameQuery(authDatabaseProperties.getGroupAuthoritiesByUsernameQuery());
        }

        // Each call builds a new pool, so calling jdbcDaoImpl twice creates two pools.
        jdbcDao.setDataSource(dataSource());
        return jdbcDao;
    }

    protected DataSource dataSource() {
        return DataSourceBuilder.create()
                .type(HikariDataSource.class)
                .url(authDatabaseProperties.getJdbcUrl())
                .username(authDatabaseProperties.getUsername())
                .password(authDatabaseProperties.getPassword())
                .build();
    }
}
