/*
 * Distributor party of a license; toString adds nothing beyond UserData.
 */
package com.ellerel.license.service.type;

public class DistributorData extends UserData
{
    @Override
    public String toString()
    {
        return super.toString();
    }
}
