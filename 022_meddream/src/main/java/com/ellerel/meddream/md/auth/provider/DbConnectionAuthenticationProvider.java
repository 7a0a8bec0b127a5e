/*
 * A database-backed provider whose user check is just obtaining a connection from the data source
 * given by the base class. It loads no authorities, so the list it returns is empty.
 * afterPropertiesSet adds two checks after the base ones: a database name and an authorities query
 * must be left unset, because nothing here reads them.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.service.LicensingService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

public class DbConnectionAuthenticationProvider extends BaseDbConnectionAuthenticationProvider {

    public DbConnectionAuthenticationProvider(
            BaseAuthenticationDatabaseProperties authDatabaseProperties,
            Authorization authorization, LicensingService licensingService,
            ApplicationEventPublisher publisher) {
        super(authDatabaseProperties, authorization, licensingService, publisher);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();
        Assert.isNull(authDatabaseProperties.getDatabaseName(), "Redundant property 'authentication.database.databaseName'.");
        Assert.isNull(authDatabaseProperties.getAuthoritiesByUsernameQuery(), "Redundant property 'authentication.database.authoritiesByUsernameQuery'.");

    }

    // Only checks that a connection can be opened; no authorities are loaded
    @Override
    protected List<GrantedAuthority> loadUserAuthorities(DataSource dataSource, String username) {
        // Try-with-resources closes the connection at once. Any failure to obtain it becomes an
        // authentication exception carrying the original message.
        try (Connection connection = dataSource.getConnection()) {
            return new ArrayList<>();
        } catch (Exception e) {
            throw throwAuthException(e, e.getMessage());
        }
    }
}
