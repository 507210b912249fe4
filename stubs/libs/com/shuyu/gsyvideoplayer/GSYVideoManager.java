/*
 * Stand-in written for this app of the GSYVideoPlayer library: the one media player shared by every player view. It knows which player view
 * plays on it; starting another player ends the previous one. Only the members the app and the
 * player views call.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no decoder, unlike the library: the player manager object exists only while a view is the
 * listener, and its isPlaying reads that view's state.
 */
public class GSYVideoManager {

    private static GSYVideoManager instance;

    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private GSYBaseVideoPlayer listener;
    private IPlayerManager playerManager;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /**
     * Ends whatever plays and frees the media player.
     */
    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    /**
     * Only stored here: nothing applies these options, unlike the library, which passes them to
     * its decoder.
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /**
     * The media player, or null while no player view has started one.
     */
    public IPlayerManager getCurPlayerManager() {
        return playerManager;
    }

    public boolean isPlaying() {
        return listener != null && listener.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING;
    }

    public void stop() {
        releaseMediaPlayer();
    }

    /**
     * The player view playing on the media player, or null.
     */
    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    /**
     * Gives the media player to a player view (called by the view when it starts playing).
     */
    public void setListener(GSYBaseVideoPlayer player) {
        listener = player;
        if (player != null && playerManager == null) {
            playerManager = new IPlayerManager() {
                @Override
                public boolean isPlaying() {
                    return GSYVideoManager.this.isPlaying();
                }
            };
        }
    }

    /**
     * Frees the media player; the view that played on it goes back to its normal state.
     */
    public void releaseMediaPlayer() {
        GSYBaseVideoPlayer player = listener;
        listener = null;
        playerManager = null;
        if (player != null) {
            player.onCompletion();
        }
    }
}
