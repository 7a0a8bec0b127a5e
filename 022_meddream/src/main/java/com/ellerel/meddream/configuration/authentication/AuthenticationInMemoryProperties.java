/*
 * Binds a list of in-memory users from the authentication.inmemory prefix. Once binding is done,
 * it checks each entry in list order and fails startup on the first incomplete one. Messages name
 * the entry by its list index so the faulty property can be located.
 */
package com.ellerel.meddream.configuration.authentication;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "authentication.inmemory")
public class AuthenticationInMemoryProperties implements InitializingBean {

    /**
     * Empty by default, so with no users configured the check loop does nothing.
     */
    List<AuthenticationUser> users = new ArrayList<>();

    @Override
    public void afterPropertiesSet() {
        for (int i = 0; i < users.size(); i++) {
            // Only an entry with both name and password null gets the entry-level message. For
            // example, users[2] with only a role fails as "Missing property
            // 'authentication.inmemory.users[2]'". An empty string passes here but fails hasLength
            // below.
            Assert.isTrue(users.get(i).userName != null || users.get(i).password != null, makeAssertionMessage(i, null));
            Assert.hasLength(users.get(i).userName, makeAssertionMessage(i, "userName"));
            Assert.hasLength(users.get(i).password, makeAssertionMessage(i, "password"));
        }
    }

    private String makeAssertionMessage(int index, String field) {
        return "Missing property 'authentication.inmemory.users[" + index + "]"
                + (field != null ? "." + field : "") + "'";
    }

    public List<AuthenticationUser> getUsers() {
        return users;
    }

    public void setUsers(List<AuthenticationUser> users) {
        this.users = users;
    }

    /**
     * The role array is not checked in this class. AuthorizationProperties reuses this type and
     * requires the role there.
     */
    public static class AuthenticationUser {

        String userName;
        String password;
        String[] role;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String[] getRole() {
            return role;
        }

        public void setRole(String[] role) {
            this.role = role;
        }
    }
}
