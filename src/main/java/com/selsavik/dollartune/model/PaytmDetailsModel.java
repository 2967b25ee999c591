package com.selsavik.dollartune.model;

/**
 * One redemption of points, as the redeem history lists it. The amount is text holding a whole
 * number of rupees.
 */
public class PaytmDetailsModel {

    private String transactionID = "";
    private String redeemPoints = "";
    private String transactionDateTime = "";
    private String amount = "";

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
