/*
 * Protects /createPassword, the management endpoints other than /prometheus and, when enabled, the
 * H2 console with HTTP Basic and the manager role. Log-in goes through
 * ManagerAuthenticationProvider, the only provider this class registers. The regex and the CSRF
 * exemptions are built together from the same properties, so each optional path is added to both
 * or to neither. This chain is tried third, after the anonymous chain.
 */
package com.ellerel.meddream.md.auth.adapter;

import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.md.auth.provider.ManagerAuthenticationProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@Order(3)
@Configuration
@EnableWebSecurity
public class ManageSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

    @Value("${spring.h2.console.path:/h2-console}")
    private String h2ConsoleUrl;

    @Value("${spring.h2.console.enabled:false}")
    private boolean h2ConsoleEnabled;

    @Value("${management.endpoints.web.base-path:/manage}")
    private String managementUrl;

	@Value("${management.server.port:8080}")
	private int managementServerPort;

    @Autowired
    private ManagerAuthenticationProvider managerAuthenticationProvider;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        List<String> csrfMatchers = new ArrayList<>();
        csrfMatchers.add("/createPassword");

        String subpatternManage = "";
        // A negative port, which turns off the HTTP management endpoints in Spring Boot, or an
        // empty base path leaves the management paths out. With the defaults the regex is
        // "^(|/createPassword.*|/manage(?!/prometheus).*)", and the lookahead leaves
        // /manage/prometheus to IpSecurityConfigurerAdapter.
        if (managementServerPort >= 0 && ! managementUrl.isEmpty())
        {
            subpatternManage = "|" + managementUrl + "(?!/prometheus).*";
            // As an ant pattern, this exempts the base path and the paths below it from CSRF.
            csrfMatchers.add(managementUrl + "/**");
        }

        String subpatternConsole = "";
        boolean usingH2Console = !h2ConsoleUrl.isEmpty() && h2ConsoleEnabled;
        if (usingH2Console)
        {
            subpatternConsole = "|" + h2ConsoleUrl + ".*";
            csrfMatchers.add(h2ConsoleUrl + "/**"); // covers everything below the console path
        }

        // see spring security help, Security Matchers section for details
        http
                .regexMatcher("^(|/createPassword.*" + subpatternManage + subpatternConsole + ")")
                .authorizeRequests()
                    .anyRequest()
                        .hasRole(Roles.AppRole.ROLE_MANAGER.getRole())
                .and()
                .httpBasic();

        if (usingH2Console)
        {
            // let the H2 console be framed by pages of the same origin
            http.headers().frameOptions().sameOrigin();
            // Says the same as the SAMEORIGIN frame option, for browsers that follow
            // Content-Security-Policy.
            http.headers().contentSecurityPolicy("frame-ancestors 'self'");
        }
        
        http.csrf().ignoringAntMatchers(csrfMatchers.toArray(new String[0]));
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        auth.authenticationProvider(managerAuthenticationProvider);
    }
}
