/*
 * Stand-in written for this app of the GSYVideoPlayer library: one option for the media player (category, name, value).
 */
package com.shuyu.gsyvideoplayer.model;

/**
 * Only the name has a getter here; the library also exposes the category and value.
 */
public class VideoOptionModel {

    private final int category;
    private final String name;
    private final int value;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
