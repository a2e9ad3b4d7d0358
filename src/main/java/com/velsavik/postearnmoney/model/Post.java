/*
 * Holds the post record that NewPostFragment writes both to the Realtime Database and to
 * Firestore. @Keep and the no-argument constructor with getter and setter pairs let reflective
 * mappers read and fill it. Two seven-argument constructors take their parameters in different
 * orders; the compiler tells them apart only by the third parameter, a String owner uid in one and
 * an int categoryId in the other. createdDate is left null by both constructors so that Firestore
 * can fill it on write.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
public class Post {
    private String userName;
    private String post;
    private int categoryId;
    private String postOwnerUuid;
    /**
     * A post key and a like count are kept as strings; the submit path leaves postKey null and
     * sets totalLikes to "0".
     */
    private String postKey;
    private String totalLikes;
    private String postTime;
    private String categoryName;
    /**
     * Firestore fills this with the server's time when the field is null on write.
     */
    @ServerTimestamp
    private Date createdDate;

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }


    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getPostKey() {
        return postKey;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public Post() {

    }

    /**
     * This overload sets postKey and totalLikes from its arguments but leaves categoryId at 0, and
     * its order (owner, key, likes, time, category) differs from the other constructor.
     */
    public Post(String userName, String post, String postOwnerUuid, String postKey, String totalLikes, String postTime, String categoryName) {
        this.post = post;
        this.postKey = postKey;
        this.userName = userName;
        this.postOwnerUuid = postOwnerUuid;
        this.postTime = postTime;
        this.totalLikes = totalLikes;
        this.categoryName = categoryName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getPostOwnerUuid() {
        return postOwnerUuid;
    }

    public void setPostOwnerUuid(String postOwnerUuid) {
        this.postOwnerUuid = postOwnerUuid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Used on submit: categoryId comes third as an int, postKey stays null and totalLikes is
     * passed last.
     */
    public Post(String userName, String post, int categoryId, String postOwnerUuid, String categoryName, String postTime, String totalLikes) {
        this.post = post;
        this.totalLikes = totalLikes;
        this.userName = userName;
        this.categoryId = categoryId;
        this.postOwnerUuid = postOwnerUuid;
        this.postTime = postTime;
        this.categoryName = categoryName;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }


}
