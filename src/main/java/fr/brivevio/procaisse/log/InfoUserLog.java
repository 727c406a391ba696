/*
 * Collects the till's details as named entries in one map, where each setter puts or replaces its
 * own key, and asMap hands the map over. The LinkedHashMap keeps entries in the order their keys
 * were first set, and setting a key again replaces its value without moving it.
 */
package fr.brivevio.procaisse.log;

import com.telvozo.pos.ticket.MarqueNFC;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The till's details that SentryLogger sends as extras with each error.
 */
public class InfoUserLog {

    private final Map<String, Object> infos = new LinkedHashMap<>();
    /**
     * Also kept as a field, so getMarqueNFC and the map's marqueNFC entry agree only as long as
     * every change goes through setMarqueNFC.
     */
    private MarqueNFC marqueNFC;

    public MarqueNFC getMarqueNFC() {
        return marqueNFC;
    }

    public void setMarqueNFC(MarqueNFC marqueNFC) {
        this.marqueNFC = marqueNFC;
        infos.put("marqueNFC", marqueNFC);
    }

    public void setDatabaseVersion(String databaseVersion) {
        infos.put("databaseVersion", databaseVersion);
    }

    public void setSoftwareVersion(String softwareVersion) {
        infos.put("softwareVersion", softwareVersion);
    }

    public void setLicenseEmail(String licenseEmail) {
        infos.put("licenseEmail", licenseEmail);
    }

    public void setLicenseCompany(String licenseCompany) {
        infos.put("licenseCompany", licenseCompany);
    }

    public void setLicenseFullName(String licenseFullName) {
        infos.put("licenseFullName", licenseFullName);
    }

    public void setLicenseId(String licenseId) {
        infos.put("licenseId", licenseId);
    }

    public void setLicenseActivationId(String licenseActivationId) {
        infos.put("licenseActivationId", licenseActivationId);
    }

    public void setPhoneTicket(String phoneTicket) {
        infos.put("phoneTicket", phoneTicket);
    }

    /**
     * Returns the live map, not a copy, so later setter calls show in it and changes made through
     * it change this object.
     */
    public Map<String, Object> asMap() {
        return infos;
    }
}
