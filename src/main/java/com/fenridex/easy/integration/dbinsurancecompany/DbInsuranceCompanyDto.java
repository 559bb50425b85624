/*
 * Mutable holder for one insurance company; the accessors only store and return fields, so an
 * unset id reads 0 and unset text or date reads null. In DbInsuranceCompanyTest the same oca
 * "0097" is stored once in fr and once in nl under one baseName. Its delete is handed a DTO with
 * only baseName, language and oca set and longName null, and it still removes the intended row.
 */
package com.fenridex.easy.integration.dbinsurancecompany;

import java.util.Date;

/**
 * Data transfer object for table insurance_companies.
 */
public class DbInsuranceCompanyDto {
    private long id;
    /**
     * Every test row uses "companies", the same value later passed to selectAll, select and
     * deleteAll.
     */
    private String baseName;
    private String language;
    private String oca;
    private String longName;
    private String shortName;
    private String contactLanguage;
    private String takeoverStatus;
    /**
     * The Date object is stored and returned as the same reference, not copied, so changing it
     * through a caller also changes this DTO.
     */
    private Date takeoverDate;
    private String takeoverOca;
    private String rdrConvention;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOca() {
        return oca;
    }

    public void setOca(String oca) {
        this.oca = oca;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getContactLanguage() {
        return contactLanguage;
    }

    public void setContactLanguage(String contactLanguage) {
        this.contactLanguage = contactLanguage;
    }

    public String getTakeoverStatus() {
        return takeoverStatus;
    }

    public void setTakeoverStatus(String takeoverStatus) {
        this.takeoverStatus = takeoverStatus;
    }

    public Date getTakeoverDate() {
        return takeoverDate;
    }

    public void setTakeoverDate(Date takeoverDate) {
        this.takeoverDate = takeoverDate;
    }

    public String getTakeoverOca() {
        return takeoverOca;
    }

    public void setTakeoverOca(String takeoverOca) {
        this.takeoverOca = takeoverOca;
    }

    public String getRdrConvention() {
        return rdrConvention;
    }

    public void setRdrConvention(String rdrConvention) {
        this.rdrConvention = rdrConvention;
    }
}
