/*
 * Holds one earned item as four text fields, each with a plain getter and setter. Nothing is
 * validated or converted, and no field has an initializer, so every getter returns null until its
 * setter runs.
 */
package com.selsavik.dollartune.model;

public class EarnedRingtoneModel {

    private String itemDetailId;
    /**
     * Points and date are held as text, so any arithmetic or date comparison needs a parse first.
     */
    private String rewardPoints;
    private String earnedDate;
    private String campaignID;

    public String getEarnedDate() {
        return earnedDate;
    }

    public void setEarnedDate(String earnedDate) {
        this.earnedDate = earnedDate;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }
    public String getItemDetailId() {
        return itemDetailId;
    }

    public void setItemDetailId(String itemDetailId) {
        this.itemDetailId = itemDetailId;
    }


    public void setCampaignID(String campaignID){
        this.campaignID = campaignID;
    }

    public String getCampaignID() {
       return this.campaignID;

    }

}
