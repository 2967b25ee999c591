/*
 * A state's id and name as text; both start as empty strings, so a getter returns null only after
 * its setter has stored null.
 */
package com.selsavik.dollartune.model;

public class StateModel {

    private String stateID = "";
    private String stateName = "";

    public String getStateID() {
        return stateID;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
