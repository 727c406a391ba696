/*
 * Stand-in for the licence library's licence text, which no registry serves: only the getters
 * that SentryLogger reads. Nothing in this project makes or loads a licence, so
 * AppLocal.licenseText stays null.
 */
package com.license4j;

public class LicenseText {

    private String userEMail;
    private String userCompany;
    private String userFullName;
    private String licenseID;
    private String activationID;

    public String getUserEMail() {
        return userEMail;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getLicenseID() {
        return licenseID;
    }

    public String getActivationID() {
        return activationID;
    }
}
