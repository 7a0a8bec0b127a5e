/*
 * Carries per-request access options: whether private studies may be viewed, and the requesting
 * user's first and last name, which Image's access check passes on to CommonUtil. Getters
 * normalize missing values, while isEmpty and toString read the raw fields.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

public class PluginExtraParameters {

    private Boolean viewPrivate;
    private String userFirstName;
    private String userLastName;

    public boolean isViewPrivate() {
        // A null flag counts as false, so viewing private studies needs an explicit true.
        return viewPrivate != null && viewPrivate;
    }

    public void setViewPrivate(Boolean viewPrivate) {
        this.viewPrivate = viewPrivate;
    }

    public String getUserFirstName() {
        return CommonUtil.getString(userFirstName);
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return CommonUtil.getString(userLastName);
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public boolean isEmpty() {
        // True only when every field is still null; a name set to an empty string already makes
        // this false.
        return viewPrivate == null && userFirstName == null && userLastName == null;
    }

    @Override
    public String toString() {
        return "{" +
                "viewPrivate=" + viewPrivate +
                ", userFirstName='" + userFirstName + '\'' +
                ", userLastName='" + userLastName + '\'' +
                '}';
    }
}
