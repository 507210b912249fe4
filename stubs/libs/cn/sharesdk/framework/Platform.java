/*
 * Stand-in written for this app of the ShareSDK library: a sharing platform. share() hands the
 * params to the platform's client app, which here is not started: the share is recorded
 * (ShareSDK.getLastShareParams / getLastSharePlatform) and reported to the listener at once,
 * onComplete with the params given, or onError when the platform's client is listed as missing
 * in the system property "sharesdk.missing" (comma-separated platform names).
 * Only the members the app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        ShareSDK.recordShare(getName(), params);
        // The listener is called on the caller's thread before share returns, while the SDK
        // reports later from its own thread, so code placed after share() finds the result already
        // delivered here.
        if (listener == null) {
            return;
        }
        if (ShareSDK.isClientMissing(getName())) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " client is not installed"));
        } else {
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /**
     * What to share, as the app sets it.
     */
    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public String getTitle() {
            return (String) params.get("title");
        }

        public String getText() {
            return (String) params.get("text");
        }

        public String getImageUrl() {
            return (String) params.get("imageUrl");
        }

        public String getUrl() {
            return (String) params.get("url");
        }

        /**
         * A copy of the params set, by name.
         */
        public HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
