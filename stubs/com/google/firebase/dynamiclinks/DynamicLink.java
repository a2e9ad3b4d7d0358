// Stand-in for Firebase Dynamic Links' builder (no link service here): a link on the domain, parameters as query; none offline.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {

    public static class Builder {

        private final Uri.Builder uri = new Uri.Builder().scheme("https").path("/");

        Builder() {
        }

        public Builder setLink(Uri link) {
            // Each call appends another link parameter, so calling setLink twice puts two in the
            // built link, where the Firebase builder keeps only the latest.
            uri.appendQueryParameter("link", link.toString());
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            uri.authority(domain);
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return appendAll(androidParameters.parameters);
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            return appendAll(socialMetaTagParameters.parameters);
        }

        /** With no link service to shorten it, the short link is the whole link; none while offline. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (FirebaseDynamicLinks.offline) {
                return Tasks.forException(new IOException("No network connection"));
            }
            final Uri shortLink = uri.build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private Builder appendAll(Map<String, String> parameters) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return this;
        }
    }

    public static class AndroidParameters {

        final Map<String, String> parameters = new LinkedHashMap<>();

        public static class Builder {

            private final AndroidParameters androidParameters = new AndroidParameters();

            public Builder(String packageName) {
                androidParameters.parameters.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                androidParameters.parameters.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return androidParameters;
            }
        }
    }

    public static class SocialMetaTagParameters {

        final Map<String, String> parameters = new LinkedHashMap<>();

        public static class Builder {

            private final SocialMetaTagParameters socialMetaTagParameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                socialMetaTagParameters.parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                socialMetaTagParameters.parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                socialMetaTagParameters.parameters.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return socialMetaTagParameters;
            }
        }
    }
}
