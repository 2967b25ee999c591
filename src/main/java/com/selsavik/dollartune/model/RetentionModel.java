/*
 * Groups a campaign ID, day and use counts, two dates, a store URL and several int status values
 * in a serializable bean of plain getters and setters, with a toString that prints every field.
 * Nothing here validates the fields or ties them to each other. Each int reads 0 until set,
 * campaignID starts as an empty string, and the other three String fields start null.
 */
package com.selsavik.dollartune.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and instances serialized before then fail to
 * deserialize.
 */
public class RetentionModel implements Serializable {


    private int retentionID;
    private String campaignID = "";
    private int retentionDays;
    private int appUseTime;
    /**
     * Both dates are kept as text in whatever format the setter receives; no parsing or ordering
     * check happens here, and they stay null until set.
     */
    private String appViewDate;
    private String appInstallDate;
    private String playStoreUrl; // its application url
    private int applicationActionId;
    /**
     * viewStatus, installStatus, installApiCall, retationApiCall and installUpdateStatus are plain
     * ints; no set of allowed values is enforced here, and each defaults to 0.
     */
    private int viewStatus;
    private int installStatus;
    private int installApiCall;
    private int retationApiCall;
    private int installUpdateStatus;

    public int getRetentionID() {
        return retentionID;
    }

    public void setRetentionID(int retentionID) {
        this.retentionID = retentionID;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }


    public int getRetentionDays() {
        return retentionDays;
    }

    public void setRetentionDays(int retentionDays) {
        this.retentionDays = retentionDays;
    }

    public int getAppUseTime() {
        return appUseTime;
    }

    public void setAppUseTime(int appUseTime) {
        this.appUseTime = appUseTime;
    }

    public String getAppViewDate() {
        return appViewDate;
    }

    public void setAppViewDate(String appViewDate) {
        this.appViewDate = appViewDate;
    }

    public String getAppInstallDate() {
        return appInstallDate;
    }

    public void setAppInstallDate(String appInstallDate) {
        this.appInstallDate = appInstallDate;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    public int getApplicationActionId() {
        return applicationActionId;
    }

    public void setApplicationActionId(int applicationActionId) {
        this.applicationActionId = applicationActionId;
    }


    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public int getInstallUpdateStatus() {
        return installUpdateStatus;
    }

    public void setInstallUpdateStatus(int installUpdateStatus) {
        this.installUpdateStatus = installUpdateStatus;
    }

    public int getInstallApiCall() {
        return installApiCall;
    }

    public void setInstallApiCall(int installApiCall) {
        this.installApiCall = installApiCall;
    }

    public int getRetationApiCall() {
        return retationApiCall;
    }

    public void setRetationApiCall(int retationApiCall) {
        this.retationApiCall = retationApiCall;
    }

    /**
     * Prints all thirteen fields in declaration order. Unset String fields other than campaignID
     * are concatenated as the text null, so a fresh instance shows appViewDate='null' next to
     * campaignID=''.
     */
    @Override
    public String toString() {
        return "RetentionModel{" +
                "retentionID=" + retentionID +
                ", campaignID='" + campaignID + '\'' +
                ", retentionDays=" + retentionDays +
                ", appUseTime=" + appUseTime +
                ", appViewDate='" + appViewDate + '\'' +
                ", appInstallDate='" + appInstallDate + '\'' +
                ", playStoreUrl='" + playStoreUrl + '\'' +
                ", applicationActionId=" + applicationActionId +
                ", viewStatus=" + viewStatus +
                ", installStatus=" + installStatus +
                ", installApiCall=" + installApiCall +
                ", retationApiCall=" + retationApiCall +
                ", installUpdateStatus=" + installUpdateStatus +
                '}';
    }
}
