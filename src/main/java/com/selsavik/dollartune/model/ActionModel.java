/*
 * Plain serializable holder for one offer step. MainFragment.parseOffers fills campaignID, title,
 * points, status and applicationActionID from the server, and toString prints all six fields.
 */
package com.selsavik.dollartune.model;

import java.io.Serializable;

/**
 * One step of an app offer (install, open, keep for some days). Every field is text as the server
 * and the ActionDetails table carry it.
 */
public class ActionModel implements Serializable {

    /**
     * Fixed so that serialized copies still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as "" rather than null, so a getter returns "" until its setter runs.
     * parseOffers never sets id, so actions built from a server answer keep "" here.
     */
    private String id = "";
    private String campaignID = "";
    private String title = "";
    private String points = "";
    private String status = "";
    private String applicationActionID = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplicationActionID() {
        return applicationActionID;
    }

    public void setApplicationActionID(String applicationActionID) {
        this.applicationActionID = applicationActionID;
    }

    @Override
    public String toString() {
        return "ActionModel{" +
                "id='" + id + '\'' +
                ", campaignID='" + campaignID + '\'' +
                ", title='" + title + '\'' +
                ", points='" + points + '\'' +
                ", status='" + status + '\'' +
                ", applicationActionID='" + applicationActionID + '\'' +
                '}';
    }
}
