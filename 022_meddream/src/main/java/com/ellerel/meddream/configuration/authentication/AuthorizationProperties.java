/*
 * Binds authorization settings: two default permission arrays, a table remapping each role name to
 * a list of names, and per-user role entries that reuse the in-memory user type. After binding,
 * each user entry is checked in list order. Startup fails on the first entry that lacks a name or
 * roles.
 */
package com.ellerel.meddream.configuration.authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "authorization")
public class AuthorizationProperties implements InitializingBean {

    /**
     * Both permission arrays default to zero length, so readers get an empty array rather than
     * null when nothing is configured.
     */
    String[] defaultLoginPermissions = {};
    /**
     * Empty mutable map by default; its keys and lists are taken from configuration as bound, with
     * no check here.
     */
    Map<String, List<String>> remapRoles = new HashMap<>();
    String[] defaultHisPermissions = {};
    List<AuthenticationInMemoryProperties.AuthenticationUser> users = new ArrayList<>();

    @Override
    public void afterPropertiesSet() {
        for (int i = 0; i < this.users.size(); i++) {
            // The password of these entries plays no part here. An entry with neither name nor
            // role, such as one holding only a password, fails with the entry-level message.
            Assert.isTrue(this.users.get(i).userName != null || this.users.get(i).role != null,
                    "Missing property 'authorization.users[" + i + "]'");
            Assert.hasLength(this.users.get(i).userName, "Missing property 'authorization.users[" + i + "].userName'");
            // notEmpty rejects a null or zero-length array, so a first entry with role: [] fails
            // as "Empty property 'authorization.users[0].role'".
            Assert.notEmpty(this.users.get(i).role, "Empty property 'authorization.users[" + i + "].role'");
        }

    }

    public String[] getDefaultLoginPermissions() {
        return defaultLoginPermissions;
    }

    public void setDefaultLoginPermissions(String[] defaultRoles) {
        this.defaultLoginPermissions = defaultRoles;
    }

    public Map<String, List<String>> getRemapRoles() {
        return remapRoles;
    }

    public void setRemapRoles(Map<String, List<String>> remapRoles) {
        this.remapRoles = remapRoles;
    }

    public String[] getDefaultHisPermissions() {
        return defaultHisPermissions;
    }

    public void setDefaultHisPermissions(String[] defaultHisPermissions) {
        this.defaultHisPermissions = defaultHisPermissions;
    }

    public List<AuthenticationInMemoryProperties.AuthenticationUser> getUsers() {
        return users;
    }

    public void setUsers(List<AuthenticationInMemoryProperties.AuthenticationUser> users) {
        this.users = users;
    }

}
