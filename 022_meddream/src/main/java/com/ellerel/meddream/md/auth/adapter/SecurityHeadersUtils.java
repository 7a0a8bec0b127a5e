/*
 * Applies header settings from RemotingSecurityProperties to an HttpSecurity; the anonymous chain
 * and the main API chain call it before their own setup. Flags can turn off the XSS and
 * content-type headers, and a non-empty policy sets Content-Security-Policy. The frame-options
 * value, compared without regard to case, picks NONE, DENY, SAMEORIGIN or ALLOW-FROM. For
 * ALLOW-FROM, CustomWhiteListedAllowFromStrategy picks the header value for each request from a
 * list of allowed origins.
 */
package com.ellerel.meddream.md.auth.adapter;

import com.ellerel.meddream.configuration.RemotingSecurityProperties;

import java.net.URI;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.header.writers.frameoptions.AllowFromStrategy;
import org.springframework.security.web.header.writers.frameoptions.XFrameOptionsHeaderWriter;
import org.springframework.util.StringUtils;

public class SecurityHeadersUtils {
    private SecurityHeadersUtils() {
    }

    public static void setSecurityHeaders(HttpSecurity http, RemotingSecurityProperties remotingSecurityProperties) throws Exception {
        if (remotingSecurityProperties.isXssProtectionDisabled()) {
            http.headers().xssProtection().disable();
        }
        if (remotingSecurityProperties.isContentTypeOptionsDisable()) {
            http.headers().contentTypeOptions().disable();
        }
        if (!StringUtils.isEmpty(remotingSecurityProperties.getContentSecurityPolicy())) {
            http.headers().contentSecurityPolicy(remotingSecurityProperties.getContentSecurityPolicy());
        }
        // Any other value, null included, leaves frame options as they were.
        if ("NONE".equalsIgnoreCase(remotingSecurityProperties.getFrameOptionsPolicy())) {
            http.headers().frameOptions().disable();
        } else if ("DENY".equalsIgnoreCase(remotingSecurityProperties.getFrameOptionsPolicy())) {
            http.headers().frameOptions().deny();
        } else
        if ("SAMEORIGIN".equalsIgnoreCase(remotingSecurityProperties.getFrameOptionsPolicy())) {
            http.headers().frameOptions().sameOrigin();
        } else if ("ALLOW-FROM".equalsIgnoreCase(remotingSecurityProperties.getFrameOptionsPolicy())) {
            // XFrameOptionsHeaderWriter writes "ALLOW-FROM " plus the strategy's value, or plain
            // DENY when the strategy returns "DENY". The built-in writer is turned off so that
            // only this one sets the header.
            http.headers().frameOptions().disable().addHeaderWriter(new XFrameOptionsHeaderWriter(new CustomWhiteListedAllowFromStrategy(remotingSecurityProperties.getFrameOptionsWhitelist())));
        }
    }

    static class CustomWhiteListedAllowFromStrategy implements AllowFromStrategy {
        private final Collection<String> allowed;

        public CustomWhiteListedAllowFromStrategy(Collection<String> allowed) {
            // URI.create throws IllegalArgumentException for an entry that is not valid URI
            // syntax, so a bad list fails while the chain is configured. The collection itself is
            // stored, not a copy.
            allowed.forEach(URI::create);
            this.allowed = allowed;
        }

        public String getAllowFromValue(HttpServletRequest request) {
            // A single entry is returned as given, and an empty list gives "". With several
            // entries, the one whose origin matches the Referer header is returned, else "DENY".
            if (allowed.size() <= 1) {
                return String.join(" ", allowed);
            }
            String refererOrigin = origin(request.getHeader("Referer"));
            if (refererOrigin != null) {
                for (String entry : allowed) {
                    if (refererOrigin.equals(origin(entry))) {
                        return entry;
                    }
                }
            }
            return "DENY";
        }

        private static String origin(String value) {
            if (value == null) {
                return null;
            }
            try {
                URI uri = URI.create(value.trim());
                if (uri.getScheme() == null || uri.getHost() == null) {
                    return null;
                }
                int port = uri.getPort();
                return uri.getScheme().toLowerCase(Locale.ROOT) + "://" + uri.getHost().toLowerCase(Locale.ROOT)
                        + (port == -1 ? "" : ":" + port);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
