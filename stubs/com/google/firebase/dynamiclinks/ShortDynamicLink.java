// Stand-in for Firebase Dynamic Links' short link (no link service here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks the SDK's getPreviewLink and getWarnings.
 */
public interface ShortDynamicLink {
    Uri getShortLink();
}
