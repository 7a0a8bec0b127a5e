/*
 * Guards paths starting with /preparation, tried fourth among the chains, with HTTP Basic log-in,
 * the PREPARATION_ADMIN role and no CSRF checks. The single user for it comes from two properties.
 * configureGlobal puts that user in the shared global authentication manager, which this chain
 * uses because it does not override configure(AuthenticationManagerBuilder).
 */
package com.ellerel.meddream.md.auth.adapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@Order(4)
@Configuration
@EnableWebSecurity
public class BasicSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {
    String preparationRole = "PREPARATION_ADMIN";
    @Value("${com.ellerel.preparation.username:}")
    String preparationUser = "";
    @Value("${com.ellerel.preparation.password:}")
    String preparationPassword = "";
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http
            .regexMatcher("^/preparation.*")
            .csrf()
                .disable()
            .authorizeRequests()
                .anyRequest().hasRole(preparationRole)
                .and()
            .httpBasic();
    }

    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        // If either property is left at its empty default, no user is added, so nobody gets the
        // role from here.
        if(!preparationUser.isEmpty() && !preparationPassword.isEmpty()) {
            // {noop} makes the delegating password encoder compare the password as given. roles()
            // adds the ROLE_ prefix, giving ROLE_PREPARATION_ADMIN, which is exactly what
            // hasRole(preparationRole) checks.
            auth.inMemoryAuthentication()
                    .withUser(preparationUser)
                    .password("{noop}" + preparationPassword)
                    .roles(preparationRole);
        }
    }
}
