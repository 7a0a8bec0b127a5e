package com.ellerel.meddream.api.resource;

/**
 * The rebranding settings file (rebranding/rebranding_configuration.json in the settings folder).
 */
public class BrandingResource {
    private Boolean isRebranded;
    private String productName;
    private String productVersion;
    private String companyName;
    private String email;
    private String supportEmail;
    private String site;
    private String city;
    private String country;
    private String postCode;
    private String streetAddr;

    public Boolean getIsRebranded() {
        return isRebranded;
    }

    public void setIsRebranded(Boolean isRebranded) {
        this.isRebranded = isRebranded;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getStreetAddr() {
        return streetAddr;
    }

    public void setStreetAddr(String streetAddr) {
        this.streetAddr = streetAddr;
    }
}
