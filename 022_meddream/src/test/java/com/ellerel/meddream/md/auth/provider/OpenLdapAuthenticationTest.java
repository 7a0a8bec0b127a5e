package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The LDAP log-in as OpenLDAP is set up for it: a bind as the user's DN, roles from the posix
 * groups that name the user (memberUid), against Debian's slapd on loopback (ldap/*.ldif).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-openldap",
        "authentication.ldap.url=ldap://${ldap.host:127.0.0.1}:${ldap.port:3890}/dc=meddream,dc=test",
        "authentication.ldap.userDnPatterns=uid={0},ou=people",
        "authentication.ldap.groupSearchBase=ou=groups",
        "authentication.ldap.groupSearchFilter=(memberUid={1})",
        "authentication.ldap.groupRoleAttribute=cn",
        "authorization.remapRoles.radiologists=SEARCH"})
class OpenLdapAuthenticationTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void aUserOfTheDirectoryLogsInWithTheRightPasswordOnly() {
        assertRefused("Wrong user name or password.", logIn(http, "bob", "wrong"));
        logInSession(http, "bob", "bobpw");
    }
}
