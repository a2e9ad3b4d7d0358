/*
 * Holds a request for payment: the sender's uid, mobile number and name, and the amount asked for.
 * @Keep keeps the class and its members through code shrinking, so reflection-based mappers can
 * still find the no-argument constructor and the getter and setter pairs.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

@Keep
public class PaymentRequest {
    private String senderUid;
    private String senderMobileNumber;
    private String senderName;
    /**
     * The amount is kept as a string, and no format is enforced here.
     */
    private String requestedAmount;

    /**
     * The no-argument constructor is there for reflective mappers, which create the object first
     * and then fill it through the setters.
     */
    public PaymentRequest() {
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderMobileNumber() {
        return senderMobileNumber;
    }

    public void setSenderMobileNumber(String senderMobileNumber) {
        this.senderMobileNumber = senderMobileNumber;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(String requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    /**
     * Fills all four fields in the order uid, mobile, name, amount; all four are Strings, so
     * swapped arguments still compile.
     */
    public PaymentRequest(String senderUid, String senderMobileNumber, String senderName, String requestedAmount) {
        this.senderUid = senderUid;
        this.senderMobileNumber = senderMobileNumber;
        this.senderName = senderName;
        this.requestedAmount = requestedAmount;
    }
}
