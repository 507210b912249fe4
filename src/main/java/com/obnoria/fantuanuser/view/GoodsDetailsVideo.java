/*
 * Plays a video in a custom layout with a cover image and a top bar padded below the status bar,
 * and keeps the controls hidden until the user asks for them. The byStartedClick flag ties the
 * UI-state hooks together. A tap on the player or a drag on the seek bar sets it, and returning to
 * the normal state clears it. While it is false, the preparing, buffering and playing states hide
 * the bottom bar and the start button. The cover is shown in init and is hidden only when the
 * surface updates, because setViewShowState refuses to hide it.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.obnoria.fantuanuser.R;

public class GoodsDetailsVideo extends StandardGSYVideoPlayer {


    private ImageView mCoverImage;
    String mCoverOriginUrl;
    int mDefaultRes;
    private RelativeLayout layout_top;

    public GoodsDetailsVideo(Context context, Boolean fullFlag) {
        super(context, false);
    }

    public GoodsDetailsVideo(Context context) {
        super(context);
    }

    public GoodsDetailsVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goods_video_play_layout;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);

        // The field type must match the type of layout_top in goods_video_play_layout.
        layout_top = findViewById(R.id.layout_top);

        //未开始播放或出错时显示封面
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1
                        || mCurrentState == CURRENT_STATE_NORMAL
                        || mCurrentState == CURRENT_STATE_ERROR)) {
            // The cover is made visible when the state is -1, normal or error, so the image shows
            // instead of an empty surface.
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }

        // Top padding equals the status bar height, so the top bar's content sits below the status
        // bar.
        layout_top.setPadding(0, QyScreenUtil.getStatusBarHeight(mContext),0,0);
    }

    public void loadCoverImage(String url, int res) {
        // Url and resource are kept so that startWindowFullscreen can load the same cover into the
        // new player. Only the url is used for loading here.
        mCoverOriginUrl = url;
        mDefaultRes = res;
        ImageLoad.showImage(mContext,mCoverImage,url);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The superclass builds a new player of this class for the fullscreen window, and its
        // cover is reloaded from the stored url.
        GoodsDetailsVideo fullscreenVideo = (GoodsDetailsVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        fullscreenVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        return fullscreenVideo;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GoodsDetailsVideo smallVideo =  (GoodsDetailsVideo) super.showSmallVideo(size, actionBar, statusBar);
        // In the small-window copy, the start button is hidden and its field is cleared.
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
        // Hidden by a direct setVisibility call, because setViewShowState below drops any request
        // to hide the cover.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }


    //重载这个可以更细粒度的控制封面显示
    @Override
    protected void setViewShowState(View view, int visibility) {
        // Any non-VISIBLE request for the cover layout is dropped, so the superclass's state
        // changes can show the cover but never hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void onClickUiToggle() {
        // In a locked fullscreen player, a tap only reveals the lock button and returns, leaving
        // byStartedClick unchanged.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }


        // Records that the user asked for the controls, so the later buffering and playing states
        // stop hiding them.
        byStartedClick = true;
        super.onClickUiToggle();
    }


    protected boolean byStartedClick;

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // Cleared after the superclass resets the UI, so the next playback starts with the
        // controls auto-hidden again.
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
        // Hidden whether or not the user tapped, leaving only the bottom progress bar visible.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);

        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag on the seek bar counts as a request for the controls, the same as a tap.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    public int getPlayStatus(){
        // Returns the superclass's raw state value, such as CURRENT_STATE_NORMAL or
        // CURRENT_STATE_ERROR.
        return  mCurrentState;
    }
}
