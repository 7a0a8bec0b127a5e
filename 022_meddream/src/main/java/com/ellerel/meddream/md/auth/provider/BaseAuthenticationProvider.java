/*
 * Shared base for the login providers. It turns any failure during authentication into an
 * AccessDeniedException with a user-facing message, records each successful login as a statistics
 * event, supplies a multi-format password encoder and checks the granted roles. The database
 * subclasses call these from authenticate in a fixed order: delegate authentication, then
 * throwIfRolesAreMissing, then afterSuccess, with every exception passed through
 * throwAuthException. The only state is the event publisher and the licensing service, both set at
 * construction.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.meddream.md.auth.Roles;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.statistics.model.StatisticEvent;
import com.ellerel.meddream.statistics.model.UserConnection;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.ConfigurationException;
import javax.servlet.http.HttpSession;

import org.h2.jdbc.JdbcSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder;
import org.springframework.security.crypto.scrypt.SCryptPasswordEncoder;
import org.springframework.web.client.HttpClientErrorException;

public abstract class BaseAuthenticationProvider implements CustomAuthenticationProvider {

    private static final Logger log = LoggerFactory.getLogger(BaseAuthenticationProvider.class);

    protected final ApplicationEventPublisher publisher;
    protected final LicensingService licensingService;

    public BaseAuthenticationProvider(ApplicationEventPublisher publisher, LicensingService licensingService) {
        this.publisher = publisher;
        this.licensingService = licensingService;
    }

    /**
     * Publishes a StatisticEvent carrying the session id and the licensing service's connected
     * count. Locking on the provider keeps the count read and the publish together for concurrent
     * logins on this instance. A LicenseException is only logged, so a login never fails at this
     * step.
     */
    protected void afterSuccess(HttpSession httpSession) {
        synchronized (this) {
            try {
                publisher.publishEvent(new StatisticEvent(this, new UserConnection(httpSession.getId(), licensingService.getConnected())));
            } catch (LicenseException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    protected void throwIfRolesAreMissing(Authentication authentication) throws ConfigurationException {
        // Throws when no authority other than ROLE_HIS_USER and ROLE_USER is present, which
        // includes an empty list. For example, [ROLE_USER] throws, while [ROLE_USER, X] passes.
        if (authentication.getAuthorities().stream().filter(o -> !Roles.AppRole.ROLE_HIS_USER.getSpringRole().equals(o.getAuthority()) && !Roles.AppRole.ROLE_USER.getSpringRole().equals(o.getAuthority())).collect(Collectors.toList()).isEmpty()) {
            throw new ConfigurationException("Missing role for principal '" + authentication.getPrincipal().toString() + "'");
        }
    }

    /**
     * Encodes new passwords with bcrypt and checks stored hashes by their {id} prefix, so hashes
     * tagged bcrypt, pbkdf2 or scrypt are all matched.
     */
    protected PasswordEncoder getPasswordEncoder() {
        String idForEncode = "bcrypt";
        Map<String, PasswordEncoder> encoders = new HashMap<>();
        encoders.put(idForEncode, new BCryptPasswordEncoder());
        encoders.put("pbkdf2", new Pbkdf2PasswordEncoder());
        encoders.put("scrypt", new SCryptPasswordEncoder());

        return new DelegatingPasswordEncoder(idForEncode, encoders);
    }

    /**
     * Returns rather than throws, so callers write throw throwAuthException(e) and the compiler
     * sees the branch end.
     */
    protected RuntimeException throwAuthException(Exception e) {
        return throwAuthException(e, "System error.");
    }

    /**
     * Logs the original cause, then picks the message by exception type; the first matching branch
     * wins.
     */
    protected RuntimeException throwAuthException(Exception e, String message) {
        log.error(e.getMessage(), e);

        // Because && binds tighter than ||, the status check applies only to
        // HttpClientErrorException. A 403 from a remote endpoint therefore falls through to the
        // supplied message, while every listed database or Spring authentication failure reads as
        // bad credentials.
        if (e instanceof HttpClientErrorException && ((HttpClientErrorException) e).getStatusCode() == HttpStatus.UNAUTHORIZED ||
                e instanceof AuthenticationException ||
                e instanceof JdbcSQLException ||
                e instanceof SQLException ||
                e instanceof CannotGetJdbcConnectionException) {
            return new AccessDeniedException("Wrong user name or password.");
        } else if (e instanceof ConfigurationException) {
            return new AccessDeniedException("Unsupported configuration");
        } else if (e instanceof LicenseException) {
            return new AccessDeniedException("Connection limit reached.");
        } else {
            return new AccessDeniedException(message);
        }
    }
}
