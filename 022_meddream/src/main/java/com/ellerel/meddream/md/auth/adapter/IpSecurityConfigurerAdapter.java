/*
 * Handles the management metrics path in the chain tried last, letting through only anonymous
 * requests that IpAuthenticationProvider accepts. The post-processed interceptor forces that check
 * on every request, and the same provider type backs this chain's own authentication manager.
 */
package com.ellerel.meddream.md.auth.adapter;

import com.ellerel.meddream.md.auth.provider.IpAuthenticationProvider;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

@Configuration
@Order(5)
public class IpSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    @Value("${management.endpoints.web.base-path:/manage}")
    private String managementUrl;
    @Override
    protected void configure(HttpSecurity httpSecurity) throws Exception {
        // Matches exactly the base path plus "/prometheus", by default "/manage/prometheus". Only
        // an anonymous authentication is granted access, and it is passed to IpAuthenticationProvider,
        // which lets in only the addresses it lists.
        httpSecurity.regexMatcher("^(" + managementUrl + "/prometheus)").authorizeRequests()
        .anyRequest()
                .anonymous()
                .withObjectPostProcessor(new ObjectPostProcessor<FilterSecurityInterceptor>() {
                    @Override
                    public <O extends FilterSecurityInterceptor> O postProcess(O interceptor) {
                        // Without this, the interceptor would skip the authentication manager for
                        // a request that already holds an authentication, such as the anonymous
                        // token. The IP provider would then never be asked.
                        interceptor.setAlwaysReauthenticate(true);
                        return interceptor;
                    }
                })
                .and().anonymous().key("IpAuthentication").authenticationProvider(new IpAuthenticationProvider());
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // This is a separate IpAuthenticationProvider instance from the one given to the anonymous
        // configurer above.
        auth.authenticationProvider(new IpAuthenticationProvider());
    }
}
