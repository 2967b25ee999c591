/*
 * Holds one ringtone item as a serializable bean: eight text fields that start as empty strings
 * and an int priority that starts at 0, each with a plain getter and setter and no checks.
 */
package com.selsavik.dollartune.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure, and any field
 * change stops previously serialized instances from deserializing.
 */
public class RingtoneModel implements Serializable {

	private String itemDetailID = "";
	private String logoUrl = "";
	private String itemName = "";
	/**
	 * Reward points and endDate are text, so numeric or date comparisons need a parse, and the
	 * empty default will not parse.
	 */
	private String rewardPoints = "";
	private String path ="";
	private String campaignID = "";
	private String hashKey ="";
	private String endDate ="";
	 private int Priority;

	public String getItemDetailID() {
		return itemDetailID;
	}

	public void setItemDetailID(String itemDetailID) {
		this.itemDetailID = itemDetailID;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCampaignID(String id){
		this.campaignID = id;
	}

	public String getCampaignID() {
		return this.campaignID;

	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

	public int getPriority() {
		return Priority;
	}

	public void setPriority(int priority) {
		Priority = priority;
	}

	/**
	 * Lists all nine fields in declaration order, quoting the text ones; a fresh instance starts
	 * RingtoneModel{itemDetailID='' and ends Priority=0}.
	 */
	@Override
	public String toString() {
		return "RingtoneModel{" +
				"itemDetailID='" + itemDetailID + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", itemName='" + itemName + '\'' +
				", rewardPoints='" + rewardPoints + '\'' +
				", path='" + path + '\'' +
				", campaignID='" + campaignID + '\'' +
				", hashKey='" + hashKey + '\'' +
				", endDate='" + endDate + '\'' +
				", Priority=" + Priority +
				'}';
	}
}
