// Stand-in for the Facebook SDK's ShareHashtag (the share stand-in does not send it).
package com.facebook.share.model;

public class ShareHashtag {
    public static class Builder {
        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
