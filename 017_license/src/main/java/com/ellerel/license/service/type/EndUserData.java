package com.ellerel.license.service.type;

import com.ellerel.license.util.CommonUtils;

/**
 * End user party of a license; it adds phone and speciality to UserData.
 */
public class EndUserData extends UserData
{
    private String phone;
    private String speciality;

    public String getPhone()
    {
        return CommonUtils.getString(phone);
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSpeciality()
    {
        return CommonUtils.getString(speciality);
    }

    public void setSpeciality(String speciality)
    {
        this.speciality = speciality;
    }

    @Override
    public String toString()
    {
        return "{" + "phone='" + phone + '\'' + ", speciality='" + speciality + '\'' + "} " + super.toString();
    }
}
