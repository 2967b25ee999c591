/*
 * Carries one offer as a mutable, serializable bean: plain getters and setters copy values in and
 * out with no checks, and toString renders every instance field as one line. Every String field
 * starts as an empty string and the three int fields start at 0, so a fresh instance reads as
 * blank rather than null. The only nested state is the list of ActionModel entries, which is
 * shared by reference with whoever reads or sets it.
 */
package com.selsavik.dollartune.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization writes the action list along with everything else, so it only succeeds when each
 * ActionModel in that list is itself serializable.
 */
public class OfferModel implements Serializable {

    /**
     * While this stays 1, streams written before a field was added or removed still deserialize,
     * and new fields take their defaults; changing it makes such streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The empty-string default means a getter returns "" rather than null for any field no setter
     * touched; a setter can still store null, since none of them check.
     */
    private String campaignID = "";
    private String itemDetailId = "";
    private String logoUrl = "";
    private String itemName = "";
    /**
     * Reward points are kept as text, so comparing or summing them needs a parse first, and the
     * empty default will not parse as a number.
     */
    private String rewardPoints = "";
    private String itemTypeId = "";
    private String source = "";
    private String path = "";
    private String link = "";
    private String textAdDetail = "";
    private String date = "";
    private String websiteURL = "";
    /**
     * Created empty for each instance, so getActionList returns null only if setActionList was
     * given null.
     */
    private ArrayList<ActionModel> actionList = new ArrayList<ActionModel>();
    /**
     * NoOfTimes, Duration, DisplayFrom, DisplayTo and timeSlots are free text; any number or time
     * inside them has to be parsed by whoever reads them.
     */
    private String NoOfTimes = "";
    private String Duration = "";
    private String DisplayFrom = "";
    private String DisplayTo = "";
    private String timeSlots = "";
    private String startDate = "";
    private String GiveGAID = "";
    private String GiveDeviceID = "";
    private String DeviceidField = "";
    private String GaidField = "";
    private String ButtonText = "";
    /**
     * A primitive, so an offer whose priority was never set reads as 0, the same as one set to 0
     * explicitly.
     */
    private int Priority;
    private String PlayStoreUrl = "";

    /**
     * Both counts default to 0 and accept any int, negatives included; no range is enforced here.
     */
    private int RetentionDays;
    private int AppUseTimes;
    private String GiveCallMe = "";

    public String getCampaignID() {
        return campaignID;
    }

    public void setCampaignID(String campaignID) {
        this.campaignID = campaignID;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public String getItemDetailId() {
        return itemDetailId;
    }

    public void setItemDetailId(String itemDetailId) {
        this.itemDetailId = itemDetailId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTextAdDetail() {
        return textAdDetail;
    }

    public void setTextAdDetail(String textAdDetail) {
        this.textAdDetail = textAdDetail;
    }

    /**
     * Returns the live list, not a copy, so adding or removing actions through the result changes
     * this offer directly.
     */
    public ArrayList<ActionModel> getActionList() {
        return actionList;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setActionList(ArrayList<ActionModel> actionList) {
        this.actionList = actionList;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNoOfTimes() {
        return NoOfTimes;
    }

    public void setNoOfTimes(String noOfTimes) {
        NoOfTimes = noOfTimes;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDisplayFrom() {
        return DisplayFrom;
    }

    public void setDisplayFrom(String displayFrom) {
        DisplayFrom = displayFrom;
    }

    public String getDisplayTo() {
        return DisplayTo;
    }

    public void setDisplayTo(String displayTo) {
        DisplayTo = displayTo;
    }

    public String getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(String timeSlots) {
        this.timeSlots = timeSlots;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getGiveGAID() {
        return GiveGAID;
    }

    public void setGiveGAID(String giveGAID) {
        GiveGAID = giveGAID;
    }

    public String getGaidField() {
        return GaidField;
    }

    public void setGaidField(String gaidField) {
        GaidField = gaidField;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    public String getPlayStoreUrl() {
        return PlayStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        PlayStoreUrl = playStoreUrl;
    }

    public int getRetentionDays() {
        return RetentionDays;
    }

    public void setRetentionDays(int retentionDays) {
        RetentionDays = retentionDays;
    }

    public int getAppUseTimes() {
        return AppUseTimes;
    }

    public void setAppUseTimes(int appUseTimes) {
        AppUseTimes = appUseTimes;
    }

    public String getGiveCallMe() {
        return GiveCallMe;
    }

    public void setGiveCallMe(String giveCallMe) {
        GiveCallMe = giveCallMe;
    }

    public String getGiveDeviceID() {
        return GiveDeviceID;
    }

    public void setGiveDeviceID(String giveDeviceID) {
        GiveDeviceID = giveDeviceID;
    }

    public String getDeviceidField() {
        return DeviceidField;
    }

    public void setDeviceidField(String deviceidField) {
        DeviceidField = deviceidField;
    }

    /**
     * Static accessor for the constant; it does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Lists the instance fields in declaration order except actionList, which comes last. Text
     * fields are wrapped in single quotes, while Priority, RetentionDays, AppUseTimes and
     * GiveCallMe are appended bare. A fresh instance starts with OfferModel{campaignID='',
     * itemDetailId='' and ends with AppUseTimes=0, GiveCallMe=, actionList=[]}. The list part
     * comes from ArrayList.toString, which calls toString on each ActionModel.
     */
    @Override
    public String toString() {
        return "OfferModel{" +
                "campaignID='" + campaignID + '\'' +
                ", itemDetailId='" + itemDetailId + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", itemName='" + itemName + '\'' +
                ", rewardPoints='" + rewardPoints + '\'' +
                ", itemTypeId='" + itemTypeId + '\'' +
                ", source='" + source + '\'' +
                ", path='" + path + '\'' +
                ", link='" + link + '\'' +
                ", textAdDetail='" + textAdDetail + '\'' +
                ", date='" + date + '\'' +
                ", websiteURL='" + websiteURL + '\'' +
                ", NoOfTimes='" + NoOfTimes + '\'' +
                ", Duration='" + Duration + '\'' +
                ", DisplayFrom='" + DisplayFrom + '\'' +
                ", DisplayTo='" + DisplayTo + '\'' +
                ", timeSlots='" + timeSlots + '\'' +
                ", startDate='" + startDate + '\'' +
                ", GiveGAID='" + GiveGAID + '\'' +
                ", GiveDeviceID='" + GiveDeviceID + '\'' +
                ", DeviceidField='" + DeviceidField + '\'' +
                ", GaidField='" + GaidField + '\'' +
                ", ButtonText='" + ButtonText + '\'' +
                ", Priority=" + Priority +
                ", PlayStoreUrl='" + PlayStoreUrl + '\'' +
                ", RetentionDays=" + RetentionDays +
                ", AppUseTimes=" + AppUseTimes +
                ", GiveCallMe=" + GiveCallMe +
                ", actionList=" + actionList +
                '}';
    }
}
