/*
 * Holds a referrer name and time as two text fields with plain accessors; both start as empty
 * strings and no value is checked or parsed.
 */
package com.selsavik.dollartune.model;

public class ReferrerModel {

    private String referrerName ="";
    private String referrerTime="";

    public String getReferrerName() {
        return referrerName;
    }

    public void setReferrerName(String referrerName) {
        this.referrerName = referrerName;
    }

    public String getReferrerTime() {
        return referrerTime;
    }

    public void setReferrerTime(String referrerTime) {
        this.referrerTime = referrerTime;
    }
}
