/*
 * Builds the security filter chain tried second, for requests that need no log-in: /auth, the root
 * page, static files and a few lookup paths. It applies the shared response headers from
 * SecurityHeadersUtils and gives matched requests an anonymous authentication with authority
 * "anonymous". It exempts /auth from CSRF checks and answers cross-origin requests to /auth
 * through configurationSource(). No access rule is set, so matched requests pass without a role
 * check.
 */
package com.ellerel.meddream.md.auth.adapter;

import com.ellerel.meddream.configuration.RemotingSecurityProperties;
import com.ellerel.meddream.md.auth.CsrfTokenResponseHeaderBindingFilter;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

@Order(2)
@Configuration
@EnableWebSecurity
public class AnonymousSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    private static final String AUTH = "/auth";
    @Autowired
    RemotingSecurityProperties remotingSecurityProperties;

    public AnonymousSecurityConfigurerAdapter() {
        // Passing true turns off the default HttpSecurity setup, so only what configure adds
        // applies to this chain.
        super(true);
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        SecurityHeadersUtils.setSecurityHeaders(http, remotingSecurityProperties);
        StringBuilder stringBuilder = new StringBuilder();
        // The regex must match the whole request path, plus the query string when there is one. So
        // "/" matches only the bare root, while "/\\?.*" covers the root with a query, e.g.
        // "/?lang=en".
        stringBuilder.append("^(").append(AUTH)
            .append("|/resolve.*")
            .append("|/branding.*")
            .append("|/languages.*")
            .append("|/robots.txt$")
            .append("|/")
            .append("|/.*\\.css$")
            .append("|/.*\\.js$")
            .append("|/.*\\.ico$")
            .append("|/.*\\.gif$")
            .append("|/.*\\.ico$")
            .append("|/.*\\.html.*$")
            .append("|/\\?.*")
            .append(")");

        // see spring security help, Security Matchers section for details
        http
                .regexMatcher(stringBuilder.toString())
                .addFilterAfter(new CsrfTokenResponseHeaderBindingFilter(), CsrfFilter.class)
                .anonymous()
                    .authorities("anonymous")
                .and()
                .csrf()
                    .ignoringAntMatchers(AUTH)
                .and()
                .cors()
                    .configurationSource(configurationSource())
                .and()
                .headers().contentTypeOptions();
    }

    private CorsConfigurationSource configurationSource() {
        // allows cross-origin POST requests to the auth endpoint only
        UrlBasedCorsConfigurationSource configurationSource = new UrlBasedCorsConfigurationSource();
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOrigins(Collections.singletonList("*"));
        configuration.setAllowedHeaders(Collections.singletonList("*"));
        configuration.setAllowedMethods(Collections.singletonList(HttpMethod.POST.name()));
        // Registered for the exact path /auth only, so other paths matched by this chain get no
        // CORS configuration.
        configurationSource.registerCorsConfiguration(AUTH, configuration);
        return configurationSource;
    }
}
