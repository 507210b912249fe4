/*
 * Stand-in written for this app of the ShareSDK library: the one-key share menu. There is no
 * menu to draw: show() records the share, readable through getLastShown().
 * Only the members the app calls, and the record.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    private static OnekeyShare lastShown;

    private String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void show(Context context) {
        lastShown = this;
    }

    /**
     * The menu shown last, or null.
     */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }
}
