/*
 * Holds the distributor and end-user data for a license, creating each part empty on its first get
 * so the getters never return null; a setter may store null, and the next get then replaces it
 * with a new empty object.
 */
package com.ellerel.license.service.type;

public class LicenseUserCommonData {

    private DistributorData distributor;
    private EndUserData endUser;

    public LicenseUserCommonData() {
    }

    public DistributorData getDistributor() {
        if (distributor == null)
            distributor = new DistributorData();
        return distributor;
    }

    public void setDistributor(DistributorData distributor) {
        this.distributor = distributor;
    }

    public EndUserData getEndUser() {
        if (endUser == null)
            endUser = new EndUserData();
        return endUser;
    }

    public void setEndUser(EndUserData endUser) {
        this.endUser = endUser;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so a part never fetched or
        // set prints as null and is not created here.
        return "{" +
                "distributor=" + distributor +
                ", endUser=" + endUser +
                '}';
    }
}
