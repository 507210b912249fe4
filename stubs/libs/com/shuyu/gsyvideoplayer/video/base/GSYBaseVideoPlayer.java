/*
 * Stand-in written for this app of the GSYVideoPlayer library: the player view with its play
 * state and its controls. There is no decoder and nothing is drawn: a player keeps its URL,
 * title and state, shows or hides its controls as the state changes, and plays on the shared
 * GSYVideoManager (one player at a time). Prepared is reached at once when play starts.
 *
 * A subclass returns its layout from getLayoutId(); it is inflated into the player and the
 * controls are found by these id names (a missing one is left null and skipped):
 *   start (View), thumb (RelativeLayout), layout_top (ViewGroup), layout_bottom (ViewGroup),
 *   progress (SeekBar), bottom_progressbar (ProgressBar), lock_screen (ImageView),
 *   back (ImageView), title (TextView), fullscreen (ImageView).
 * Only the members the app calls or overrides, and what they need.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * State changes only through calls: setUp gives NORMAL, startPlayLogic gives PREPAREING and then
 * PLAYING in one call, the start button toggles PAUSE, and a release through the manager gives
 * NORMAL again via onCompletion. The library instead waits for the decoder's callbacks before each
 * step.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /** Not set up yet. */
    public static final int CURRENT_STATE_NONE = -1;
    /**
     * Only some of the library's states exist here; the buffering and auto-complete states are
     * never entered.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState = CURRENT_STATE_NONE;
    protected String mUrl;
    /**
     * Kept and copied only: nothing is cached while playing, unlike the library, where this flag
     * turns on caching of the stream.
     */
    protected boolean mCache;
    protected String mTitle;

    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected boolean mIsTouchWiget = true;
    protected boolean mTouchingProgressBar;

    protected View mStartButton;
    protected RelativeLayout mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected ImageView mLockScreen;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mFullscreenButton;

    /** The fullscreen copy while one is shown, and on that copy the player it came from. */
    protected GSYBaseVideoPlayer mFullPlayer;
    protected GSYBaseVideoPlayer mOriginPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout inflated into the player.
     */
    public abstract int getLayoutId();

    /**
     * Runs from the constructors: inflates getLayoutId() and finds the controls.
     */
    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mStartButton = control("start");
        mThumbImageViewLayout = control("thumb");
        mTopContainer = control("layout_top");
        mBottomContainer = control("layout_bottom");
        mProgressBar = control("progress");
        mBottomProgressBar = control("bottom_progressbar");
        mLockScreen = control("lock_screen");
        mBackButton = control("back");
        mTitleTextView = control("title");
        mFullscreenButton = control("fullscreen");

        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLockCurScreen = !mLockCurScreen;
                    if (mLockCurScreen) {
                        hideAllWidget();
                    }
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(this);
        }
        // A tap anywhere else on the player shows or hides the controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUiToggle();
            }
        });
    }

    private <T extends View> T control(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    // ---- playing ----

    /**
     * Keeps the video to play; the player goes to its normal state. Returns true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        mCurrentState = CURRENT_STATE_NORMAL;
        changeUiToNormal();
        return true;
    }

    /**
     * Takes the shared media player and plays the URL: preparing, then playing. Without a URL
     * the player goes to the error state.
     */
    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() != this) {
            manager.releaseMediaPlayer();
        }
        if (TextUtils.isEmpty(mUrl)) {
            mCurrentState = CURRENT_STATE_ERROR;
            changeUiToError();
            return;
        }
        manager.setListener(this);
        mCurrentState = CURRENT_STATE_PREPAREING;
        changeUiToPreparingShow();
        startAfterPrepared();
        // Always passes null, once per start, where the library passes the real surface each time
        // a frame arrives.
        onSurfaceUpdated(null);
    }

    /**
     * The media player is prepared: playback starts.
     */
    public void startAfterPrepared() {
        mCurrentState = CURRENT_STATE_PLAYING;
        changeUiToPlayingShow();
    }

    /**
     * A new frame reached the surface (here: once, when playback starts).
     */
    public void onSurfaceUpdated(Surface surface) {
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING) {
            mCurrentState = CURRENT_STATE_PAUSE;
            changeUiToPauseShow();
        }
    }

    /**
     * Resumes a paused player. seek is whether to go back to the paused position; the stand-in
     * keeps no position.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE && GSYVideoManager.instance().listener() == this) {
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlayingShow();
        }
    }

    /**
     * Frees the shared media player if this player plays on it.
     */
    public void release() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() == this) {
            manager.releaseMediaPlayer();
        }
    }

    /**
     * The shared media player was freed or stopped while this player played on it.
     */
    public void onCompletion() {
        mCurrentState = CURRENT_STATE_NORMAL;
        changeUiToNormal();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * The fullscreen copy while one is shown, else this player.
     */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /**
     * Only stored here: there are no swipe gestures for volume, brightness or seeking, which this
     * flag turns on in the library.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    private void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else {
            startPlayLogic();
        }
    }

    // ---- fullscreen and small window ----

    /**
     * Shows a copy of this player (same class, fullscreen flag set) over the activity's content;
     * the copy takes over the playback and its back button comes back. actionBar and statusBar
     * are not acted on: the copy covers the content view.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer full = newPlayer(context, true);
        full.mOriginPlayer = this;
        copyStateTo(full);
        contentOf(context).addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (full.mBackButton != null) {
            full.mBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backFromWindowFull(v.getContext());
                }
            });
        }
        mFullPlayer = full;
        return full;
    }

    /**
     * Closes the fullscreen copy (called on this player or on the copy); playback goes back to
     * the original player. Returns whether a copy was shown.
     */
    public boolean backFromWindowFull(Context context) {
        GSYBaseVideoPlayer origin = mOriginPlayer != null ? mOriginPlayer : this;
        GSYBaseVideoPlayer full = origin.mFullPlayer;
        if (full == null) {
            return false;
        }
        full.copyStateTo(origin);
        ViewGroup parent = (ViewGroup) full.getParent();
        if (parent != null) {
            parent.removeView(full);
        }
        origin.mFullPlayer = null;
        return true;
    }

    /**
     * Shows a copy of this player of the given size at the bottom end of the activity's content.
     */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        // The copy gets no mOriginPlayer and this player gets no mFullPlayer, so
        // backFromWindowFull never closes it and nothing here removes it, unlike the library,
        // which has hideSmallVideo. If this player was playing, the manager now points at the
        // copy.
        GSYBaseVideoPlayer small = newPlayer(getContext(), false);
        copyStateTo(small);
        contentOf(getContext()).addView(small, new LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END));
        return small;
    }

    private GSYBaseVideoPlayer newPlayer(Context context, boolean fullFlag) {
        try {
            return getClass().getConstructor(Context.class, Boolean.class).newInstance(context, fullFlag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
    }

    private void copyStateTo(GSYBaseVideoPlayer to) {
        to.mUrl = mUrl;
        to.mCache = mCache;
        to.mTitle = mTitle;
        if (to.mTitleTextView != null) {
            to.mTitleTextView.setText(mTitle);
        }
        to.mCurrentState = mCurrentState;
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() == this) {
            manager.setListener(to);
        }
        to.updateUiForState();
    }

    private static ViewGroup contentOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((Activity) context).findViewById(android.R.id.content);
    }

    // ---- controls ----

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A tap on the player: hides the controls when they show, else shows them for the state.
     */
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        if (mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE) {
            hideAllWidget();
        } else {
            updateUiForState();
        }
    }

    private void updateUiForState() {
        switch (mCurrentState) {
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
            default:
                changeUiToNormal();
                break;
        }
    }

    private void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        boolean started = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
        setViewShowState(mBottomProgressBar, started ? VISIBLE : INVISIBLE);
    }

    private void showLockIfFullscreen() {
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    /**
     * Never reached from the state changes here: with no decoder there is no buffering, which is
     * what calls it in the library.
     */
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    protected void changeUiToError() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        showLockIfFullscreen();
    }

    // ---- seek bar ----

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
    }

    /**
     * Does not seek, unlike the library, which moves playback to the released position; no
     * position is kept here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
    }
}
