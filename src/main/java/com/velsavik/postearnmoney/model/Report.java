/*
 * Record of one report against a post: the reporter's name and uid, the reported Post itself and
 * the reason given. It has no getters and is only built through its constructor.
 */
package com.velsavik.postearnmoney.model;

import android.support.annotation.Keep;

@Keep
public class Report {
    private String reporterName;
    private String reporterUid;
    private Post post;
    private String reason;

    public Report(String reporterName, String reporterUid, Post post, String reason) {
        this.reporterName = reporterName;
        this.reporterUid = reporterUid;
        this.post = post;
        this.reason = reason;
    }
}
