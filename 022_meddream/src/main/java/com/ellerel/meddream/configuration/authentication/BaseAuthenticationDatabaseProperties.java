package com.ellerel.meddream.configuration.authentication;

/**
 * Settings of the log-in providers that check users against a database.
 */
public abstract class BaseAuthenticationDatabaseProperties {

    private String jdbcUrl;
    private String databaseName;
    private String username;
    private String password;
    private String usersByUsernameQuery;
    private String authoritiesByUsernameQuery;
    private String groupAuthoritiesByUsernameQuery;

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsersByUsernameQuery() {
        return usersByUsernameQuery;
    }

    public void setUsersByUsernameQuery(String usersByUsernameQuery) {
        this.usersByUsernameQuery = usersByUsernameQuery;
    }

    public String getAuthoritiesByUsernameQuery() {
        return authoritiesByUsernameQuery;
    }

    public void setAuthoritiesByUsernameQuery(String authoritiesByUsernameQuery) {
        this.authoritiesByUsernameQuery = authoritiesByUsernameQuery;
    }

    public String getGroupAuthoritiesByUsernameQuery() {
        return groupAuthoritiesByUsernameQuery;
    }

    public void setGroupAuthoritiesByUsernameQuery(String groupAuthoritiesByUsernameQuery) {
        this.groupAuthoritiesByUsernameQuery = groupAuthoritiesByUsernameQuery;
    }
}
