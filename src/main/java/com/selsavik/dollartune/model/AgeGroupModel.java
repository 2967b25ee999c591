package com.selsavik.dollartune.model;

/**
 * Both fields start as null rather than empty strings, so the getters return null until the
 * matching setter has run.
 */
public class AgeGroupModel {

    private String AgeGroupID;
    private String AgeGroupName;

    /**
     * @return the ageGroupID
     */
    public String getAgeGroupID() {
        return AgeGroupID;
    }

    /**
     * @param ageGroupID the ageGroupID to set
     */
    public void setAgeGroupID(String ageGroupID) {
        AgeGroupID = ageGroupID;
    }

    /**
     * @return the ageGroupName
     */
    public String getAgeGroupName() {
        return AgeGroupName;
    }

    /**
     * @param ageGroupName the ageGroupName to set
     */
    public void setAgeGroupName(String ageGroupName) {
        AgeGroupName = ageGroupName;
    }
}
