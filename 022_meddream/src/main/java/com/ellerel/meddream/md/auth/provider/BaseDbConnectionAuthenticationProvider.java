/*
 * Authenticates a user by logging into the configured database with the user's own name and
 * password. If the connection opens, the authorities query runs under that login and its rows
 * become the user's roles. The result is wrapped as a User and a custom token, given session-bound
 * custom authorities, role-checked and recorded. Any failure is mapped to an AccessDeniedException
 * by the base class. Because the user's credentials replace a service account, afterPropertiesSet
 * requires that no service username, password or users query is configured and that a JDBC URL is.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.token.CustomUsernamePasswordAuthenticationToken;
import com.ellerel.meddream.service.LicensingService;

import java.util.List;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.util.Assert;

public abstract class BaseDbConnectionAuthenticationProvider extends BaseAuthenticationProvider implements InitializingBean {

    protected final BaseAuthenticationDatabaseProperties authDatabaseProperties;
    protected final Authorization authorization;

    public BaseDbConnectionAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties,
                                                  Authorization authorization,
                                                  LicensingService licensingService,
                                                  ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.authDatabaseProperties = authDatabaseProperties;
        this.authorization = authorization;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        // This runs outside the try, so missing or non-SessionDetails details propagate as a raw
        // runtime exception instead of an AccessDeniedException.
        HttpSession httpSession = getHttpSession(authentication);

        try {
            // A wrong name or password fails when JdbcTemplate opens the connection, surfacing as
            // CannotGetJdbcConnectionException and so as the bad-credentials message.
            List<GrantedAuthority> grantedAuthorities = loadUserAuthorities(
                    dataSource((String) authentication.getPrincipal(), (String) authentication.getCredentials()),
                    (String) authentication.getPrincipal()
            );

            // The authorities read from the database go on both the User and the token.
            User user = new User((String) authentication.getPrincipal(), (String) authentication.getCredentials(), grantedAuthorities);
            UsernamePasswordAuthenticationToken authenticationToken = new CustomUsernamePasswordAuthenticationToken(user, authentication.getCredentials(), grantedAuthorities, null, authentication.getDetails());
            Authentication ret = authorization.grantCustomAuthorities(authenticationToken, httpSession.getId());

            throwIfRolesAreMissing(ret);
            afterSuccess(httpSession);
            return ret;
        } catch (Exception e) {
            throw throwAuthException(e);
        }
    }

    /**
     * DriverManagerDataSource opens a new unpooled connection per request, so each login is a real
     * database login with these credentials.
     */
    private DataSource dataSource(String username, String password) {
        return DataSourceBuilder
                .create()
                .type(DriverManagerDataSource.class)
                .url(authDatabaseProperties.getJdbcUrl())
                .username(username)
                .password(password)
                .build();
    }

    /**
     * Runs the authorities query with the username as its single bind parameter and takes the
     * second column of each row as the role name. Zero rows give an empty list, which
     * throwIfRolesAreMissing then rejects.
     */
    protected List<GrantedAuthority> loadUserAuthorities(DataSource dataSource, String username) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate.query(
                authDatabaseProperties.getAuthoritiesByUsernameQuery(),
                new String[]{username},
                (rs, rowNum) -> new SimpleGrantedAuthority(rs.getString(2)));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // These must be absent because the user's own login replaces them; any set value stops
        // start-up.
        Assert.isNull(authDatabaseProperties.getUsersByUsernameQuery(), "Redundant property 'authentication.database.usersByUsernameQuery'.");
        Assert.isNull(authDatabaseProperties.getUsername(), "Redundant property 'authentication.database.username'.");
        Assert.isNull(authDatabaseProperties.getPassword(), "Redundant property 'authentication.database.password'.");
        Assert.hasLength(authDatabaseProperties.getJdbcUrl(), "Missing property 'authentication.database.jdbcUrl'.");
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Accepts username/password tokens and their subclasses.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
