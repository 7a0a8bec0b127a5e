package com.ellerel.meddream.configuration.authentication;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * The one account of the management pages.
 */
@Validated
@ConfigurationProperties(prefix = "authentication.manager")
public class AuthenticationManagerProperties {

    private String username;
    private String password;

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
}
