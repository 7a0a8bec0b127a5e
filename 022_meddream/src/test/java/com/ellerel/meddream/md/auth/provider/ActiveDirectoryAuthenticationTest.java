package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The LDAP log-in as Active Directory is set up for it: a reader account finds the user, the
 * groups that list the user's DN as member give their DN, whose cn is the role. Debian's slapd on
 * loopback (ldap/*.ldif) holds such groups; entryDN stands for AD's distinguishedName.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-activedirectory",
        "authentication.ldap.url=ldap://${ldap.host:127.0.0.1}:${ldap.port:3890}/dc=meddream,dc=test",
        "authentication.ldap.bindUserDn=cn=reader,dc=meddream,dc=test",
        "authentication.ldap.bindUserPassword=readerpw",
        "authentication.ldap.userSearchBase=ou=people",
        "authentication.ldap.userSearchFilter=(uid={0})",
        "authentication.ldap.groupSearchBase=ou=groups",
        "authentication.ldap.groupSearchFilter=(member={0})",
        "authentication.ldap.groupRoleAttribute=entryDN",
        "authorization.remapRoles.admins=SEARCH,ADMIN"})
class ActiveDirectoryAuthenticationTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void aGroupMemberLogsInWithTheRightPasswordOnlyAndAUserWithoutRolesIsRefused() {
        assertRefused("Wrong user name or password.", logIn(http, "alice", "wrong"));
        get(http, logInSession(http, "alice", "alicepw"), "/logout", String.class);
        assertRefused("Unsupported configuration", logIn(http, "bob", "bobpw"));
    }
}
