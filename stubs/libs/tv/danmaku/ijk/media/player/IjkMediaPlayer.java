/*
 * Stand-in written for this app of the ijkplayer library: only the option category the app
 * passes to the video player's option list.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private IjkMediaPlayer() {
    }
}
