/*
 * Mutable holder for one goods-detail banner slide, filled through setters with no constructor
 * arguments, so any field never set reads back as null. One shape serves both kinds of slide: an
 * image path, or a video path with its cover.
 */
package com.obnoria.fantuanuser.entity;

/**
 * One item of the goods-detail banner, built locally by the detail screens (not parsed from JSON).
 * Paths already carry Api.HOST.
 */
public class GoodsBannerEntity {

    /**
     * "video" or "image".
     */
    private String type;
    private String path;
    private String videoPath;
    private String videoCovePath;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoCovePath() {
        return videoCovePath;
    }

    public void setVideoCovePath(String videoCovePath) {
        this.videoCovePath = videoCovePath;
    }
}
