/*
 * Turns on Spring binding for the authentication and authorization property classes. It also
 * enables AspectJ auto-proxying with class-based proxies, so advised beans are proxied by
 * subclassing rather than only through their interfaces. Five of the seven bound property classes
 * are injected through the constructor and kept in final package-visible fields. The form and
 * authorization properties are registered as beans but are not held here.
 */
package com.ellerel.meddream.configuration.authentication;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableConfigurationProperties({ AuthenticationDatabaseProperties.class, AuthenticationLdapProperties.class,
        AuthenticationInMemoryProperties.class, AuthenticationFormProperties.class, AuthorizationProperties.class, AuthenticationHisProperties.class,
        AuthenticationManagerProperties.class })
public class AuthenticationConfiguration {

    final AuthenticationDatabaseProperties authDatabaseProperties;
    final AuthenticationLdapProperties authenticationLdapProperties;
    final AuthenticationInMemoryProperties authenticationInMemoryProperties;
    final AuthenticationHisProperties authenticationHisProperties;
    final AuthenticationManagerProperties authenticationManagerProperties;

    // Each argument resolves to the single bean registered for that class by the annotation above.
    public AuthenticationConfiguration(AuthenticationDatabaseProperties authDatabaseProperties,
            AuthenticationLdapProperties authenticationLdapProperties,
            AuthenticationInMemoryProperties authInMemoryProperties, AuthenticationHisProperties authHisProperties,
            AuthenticationManagerProperties authManagerProperties) {
        this.authDatabaseProperties = authDatabaseProperties;
        this.authenticationLdapProperties = authenticationLdapProperties;
        this.authenticationInMemoryProperties = authInMemoryProperties;
        this.authenticationHisProperties = authHisProperties;
        this.authenticationManagerProperties = authManagerProperties;
    }
}
