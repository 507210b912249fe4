/*
 * Stand-in written for this app of the GSYVideoPlayer library: the media player shared by all player views, as GSYVideoManager.getCurPlayerManager
 * returns it.
 */
package com.shuyu.gsyvideoplayer.player;

/**
 * Only isPlaying is declared here.
 */
public interface IPlayerManager {

    boolean isPlaying();
}
