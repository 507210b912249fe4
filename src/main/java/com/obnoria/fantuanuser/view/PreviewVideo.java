/*
 * Plays a preview video in its own layout with a cover image, a top bar pushed below the status
 * bar, and controls that stay hidden until the user asks for them. byStartedClick links the
 * UI-state hooks. A tap or a seek-bar drag sets it, and the normal state clears it. While it is
 * false, the preparing, buffering and playing states hide the bottom bar and the start button. The
 * cover appears in init and can be hidden only by the surface-update hook, because
 * setViewShowState drops any request to hide it.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obnoria.fantuanuser.R;

public class PreviewVideo extends StandardGSYVideoPlayer {


    private ImageView mCoverImage;
    String mCoverOriginUrl;
    int mDefaultRes;
    private LinearLayout layout_top;

    public PreviewVideo(Context context, Boolean fullFlag) {
        super(context, false);
    }

    public PreviewVideo(Context context) {
        super(context);
    }

    public PreviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.preview_video_play_layout;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);

        // The field type must match the type of layout_top in preview_video_play_layout.
        layout_top = findViewById(R.id.layout_top);

        //未开始播放或出错时显示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            // The cover is made visible when the state is -1, normal or error, so the image shows
            // before playback or after a failure.
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }

        // Top padding of one status bar height keeps the top bar's content clear of the status
        // bar.
        layout_top.setPadding(0, QyScreenUtil.getStatusBarHeight(mContext),0,0);
    }

    public void loadCoverImage(String url, int res) {
        // Url and resource are stored so startWindowFullscreen can give the new fullscreen player
        // the same cover. Only the url is loaded here.
        mCoverOriginUrl = url;
        mDefaultRes = res;
        ImageLoad.showImage(mContext,mCoverImage,url);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The superclass returns a new player of this class for the fullscreen window, and the
        // stored cover url is loaded into it.
        PreviewVideo fullscreenVideo = (PreviewVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        fullscreenVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        return fullscreenVideo;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        PreviewVideo smallVideo =  (PreviewVideo) super.showSmallVideo(size, actionBar, statusBar);
        // In the small-window copy, the start button is hidden and its field is set to null.
        smallVideo.mStartButton.setVisibility(GONE);
        smallVideo.mStartButton = null;
        return smallVideo;
    }

    /**
     * 重写这个监听来更新封面
     */
    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Uses setVisibility directly, because setViewShowState below ignores requests to hide the
        // cover.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }


    //重载这个可以更细粒度的控制封面显示
    @Override
    protected void setViewShowState(View view, int visibility) {
        // Non-VISIBLE requests for the cover layout are ignored, so the superclass's state changes
        // can show the cover but not hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void onClickUiToggle() {
        // In a locked fullscreen player, a tap only shows the lock button and returns without
        // touching byStartedClick.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }


        // Records the user's request for the controls, so the buffering and playing hooks no
        // longer hide them.
        byStartedClick = true;
        super.onClickUiToggle();
    }


    protected boolean byStartedClick;

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // Cleared after the superclass's reset, so the next playback hides the controls
        // automatically again.
        byStartedClick = false;
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();

        Debuger.printfLog("Sample changeUiToPreparingShow");
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }


    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();

        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }


    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }


    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();

        Debuger.printfLog("Sample startAfterPrepared");
        // Hidden regardless of byStartedClick, and then only the bottom progress bar is shown.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);

        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A seek-bar drag sets the same flag as a tap on the player.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    public int getPlayStatus(){
        // Returns the superclass's raw state, for example CURRENT_STATE_NORMAL or
        // CURRENT_STATE_ERROR.
        return  mCurrentState;
    }
}
