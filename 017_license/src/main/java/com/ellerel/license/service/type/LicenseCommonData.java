/*
 * Shared base for license payloads that holds a distributor and an end user. Each is created
 * lazily on first get, so the getters never return null. A setter may store null, and the next get
 * then replaces it with a fresh empty object.
 */
package com.ellerel.license.service.type;

public class LicenseCommonData
{
    private DistributorData distributor;
    private EndUserData endUser;

    public DistributorData getDistributor()
    {
        if (distributor == null)
        {
            distributor = new DistributorData();
        }
        return distributor;
    }

    public void setDistributor(DistributorData distributor)
    {
        this.distributor = distributor;
    }

    public EndUserData getEndUser()
    {
        if (endUser == null)
        {
            endUser = new EndUserData();
        }
        return endUser;
    }

    public void setEndUser(EndUserData endUser)
    {
        this.endUser = endUser;
    }

    @Override
    public String toString()
    {
        // Reads the raw fields, so a part never fetched through its getter prints as null.
        return "{" + "distributor=" + distributor + ", endUser=" + endUser + '}';
    }
}
