/*
 * Plays a single video, taken from the "video" intent extra, with an optional cover from
 * "firstFrame". Playback starts as soon as the view is set up. OrientationUtils switches between
 * portrait and landscape from the full-screen button and from back. The activity lifecycle pauses
 * playback when the screen pauses and releases the shared player on destroy.
 */
package com.obnoria.fantuanuser.activity.index;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.view.PreviewVideo;

/**
 * 主页模块-视频播放
 */
public class VideoPlayActivity extends QyBaseActivity {
    private PreviewVideo mVideoView;
    private String coverPath, videoPath;
    private OrientationUtils orientationUtils;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_videp_play;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mVideoView = findViewById(R.id.short_video);
        // Either extra may be null; the cover is loaded only when one is given.
        coverPath = getIntent().getStringExtra("firstFrame");
        videoPath = getIntent().getStringExtra("video");
        setStateBarTranslucent(true);
        // Uses the player's default scaling mode.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        mVideoView.getBackButton().setVisibility(View.VISIBLE);
        mVideoView.setBackgroundColor(Color.BLACK);
        mVideoView.getTitleTextView().setVisibility(View.GONE);
        // Sets up the source with an empty title, since the title view is hidden above.
        mVideoView.setUp(videoPath, true, "");
        if (!TextUtils.isEmpty(coverPath)) {
            //增加封面
            mVideoView.loadCoverImage(coverPath, R.drawable.empty_drawable);
        }
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, mVideoView);
        //全屏按钮切换横竖屏
        mVideoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles landscape and portrait through OrientationUtils.
                orientationUtils.resolveByClick();
            }
        });
        mVideoView.setIsTouchWiget(true);
        mVideoView.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Playback begins immediately, without a tap.
        mVideoView.startPlayLogic();
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when a player exists and the shared manager reports that it is playing.
        if (mVideoView.getCurrentPlayer() != null && GSYVideoManager.instance().getCurPlayerManager() != null && GSYVideoManager.instance().getCurPlayerManager().isPlaying()) {
            mVideoView.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player so playback stops after this screen is gone, and the
        // orientation listener.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            orientationUtils.resolveByClick();
        } else {
            super.onBackPressed();
        }
    }
}
