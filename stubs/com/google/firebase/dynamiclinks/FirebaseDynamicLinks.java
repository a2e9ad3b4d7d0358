// Stand-in for Firebase Dynamic Links (no link service here): links carry the deep link as their "link" parameter.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** No network: short links cannot be made. */
    static boolean offline;

    /** Stands for the phone losing its network, so that short links fail; for tests and tries only. */
    public void goOffline() {
        offline = true;
    }

    /** A link opened on the phone, kept until the app asks for it. */
    private static Uri openedLink;

    /** Stands for opening a link on the phone before the app starts; for tests and tries only. */
    public void openLink(Uri link) {
        openedLink = link;
    }

    /**
     * Reads a link from the intent's data, else hands the kept opened link, once; the result is null
     * when there is neither.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            data = openedLink;
            openedLink = null;
        }
        String link = data == null ? null : data.getQueryParameter("link");
        // The task is already complete when returned, whereas the SDK's completes later, after its
        // service looks the link up.
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
