/*
 * Checks the two ways a goods video plays through GSYVideoPlayer. One is the full-screen
 * VideoPlayActivity, started with video and first-frame extras. The other is the inline player on
 * the detail page, which takes the banner's place. Both tests read the GSYVideoManager singleton
 * to see which player is its current listener and whether it plays. url() reads the player's
 * private mUrl by reflection to confirm which video was loaded.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.index.VideoPlayActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** C7: a goods video, full screen (VideoPlayActivity) and inline on the detail page, on the player stand-in. */
public class VideoTest extends AppTest {

    private static String url(GSYBaseVideoPlayer player) throws Exception {
        // The field is looked up on GSYBaseVideoPlayer, where it is declared, so it is found
        // whatever subclass the layout uses.
        Field f = GSYBaseVideoPlayer.class.getDeclaredField("mUrl");
        f.setAccessible(true);
        return (String) f.get(player);
    }

    @Test
    public void videoPlayActivityPlaysTurnsAndLeaves() throws Exception {
        String video = Api.HOST + "img/goods_1001.mp4";
        // setup() runs create, start and resume, so playback has already begun when the checks
        // run.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("video", video).putExtra("firstFrame", Api.HOST + "img/goods_1001_a.png")).setup();
        VideoPlayActivity a = c.get();
        GSYBaseVideoPlayer player = a.findViewById(R.id.short_video);
        // The activity's player must be the manager's listener, meaning it is the player the
        // manager drives.
        assertSame(player, GSYVideoManager.instance().listener());
        assertTrue(GSYVideoManager.instance().isPlaying());
        assertEquals(video, url(player));

        // the fullscreen button turns the screen; back turns it back before it leaves
        player.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());

        // Pausing the activity stops playback; it is resumed before the back button is used to
        // leave.
        c.pause();
        assertFalse(GSYVideoManager.instance().isPlaying());
        c.resume();
        player.getBackButton().performClick();
        assertTrue(a.isFinishing());
        // Once destroyed, the activity leaves the manager with no listener.
        c.stop().destroy();
        assertEquals(null, GSYVideoManager.instance().listener());
    }

    @Test
    public void detailPageVideoPlaysInPlaceOfTheBannerAndCloses() throws Exception {
        // Opens seckill goods 1001, whose video is goods_1001.mp4.
        IndexGoodsDetailsActivity a = SeckillDetailTest.open("1001");
        View banner = a.findViewById(R.id.top_banner);
        GSYBaseVideoPlayer player = a.findViewById(R.id.video_play);
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        // Tapping the first page of the banner's ViewPager starts the video in place.
        pager.getChildAt(0).performClick();
        // The banner is made INVISIBLE rather than GONE, and the player swaps the same way on
        // close.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.re_video_title).getVisibility());
        assertSame(player, GSYVideoManager.instance().listener());
        assertTrue(GSYVideoManager.instance().isPlaying());
        assertEquals(Api.HOST + "img/goods_1001.mp4", url(player));

        // Closing restores the banner, hides the player and stops playback.
        click(a.findViewById(R.id.close_video));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.INVISIBLE, player.getVisibility());
        assertFalse(GSYVideoManager.instance().isPlaying());
    }
}
