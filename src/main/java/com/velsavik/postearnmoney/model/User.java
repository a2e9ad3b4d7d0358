/*
 * Profile record for one user: display name, email, user name, a point total kept as a string, a
 * token id, a mobile number and a user id. Only some fields have getters or setters, so the others
 * are written only through the constructors.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

@Keep
public class User {
    private String name;
    private String userEmail;
    private String userName;
    private String totalPoints;
    private String userTokenId;
    private String mobileNumber;
    private String userId;

    public User() {
    }

    /**
     * userId is not set here, so after this constructor it stays null until setUserId is called.
     */
    public User(String name, String userEmail, String userName, String totalPoints, String userTokenId, String mobileNumber) {
        this.name = name;
        this.userEmail = userEmail;
        this.userName = userName;
        this.totalPoints = totalPoints;
        this.userTokenId = userTokenId;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Sets only the user name and token id; every other field stays null.
     */
    public User(String userName, String userTokenId) {
        this.userName = userName;
        this.userTokenId = userTokenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setUserTokenId(String userTokenId) {
        this.userTokenId = userTokenId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
