package com.ellerel.license.service.type;

import com.ellerel.license.util.CommonUtils;

/**
 * Name and contact details of a license party; getters never return null.
 */
public class UserData
{
    private String name;
    private String city;
    private String country;
    private String state;
    private String zip;
    private String address;
    private String email;
    private String webUrl;

    public String getName()
    {
        return CommonUtils.getString(name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCity()
    {
        return CommonUtils.getString(city);
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCountry()
    {
        return CommonUtils.getString(country);
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getState()
    {
        return CommonUtils.getString(state);
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getZip()
    {
        return CommonUtils.getString(zip);
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }

    public String getAddress()
    {
        return CommonUtils.getString(address);
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getEmail()
    {
        return CommonUtils.getString(email);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getWebUrl()
    {
        return CommonUtils.getString(webUrl);
    }

    public void setWebUrl(String webUrl)
    {
        this.webUrl = webUrl;
    }

    @Override
    public String toString()
    {
        return "{" +
                "name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                ", webUrl='" + webUrl + '\'' +
                '}';
    }
}
