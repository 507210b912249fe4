/*
 * Covers writing a review in CommentActivity, viewing it in ShowCommentActivity, and the
 * InputPopDialog input popup. Orders come from the OrderTestBase helpers: buy places one, and done
 * or paid sets the state it is in when a review is tried. write() and show() launch the screens
 * with the extras the order screens send. The first test writes two files into a gallery folder
 * and grants storage permissions so the picker can return them, then compares the uploaded bytes
 * with the backend's file store.
 */
package com.obnoria.fantuanuser.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.CommentActivity;
import com.obnoria.fantuanuser.activity.personal.ShowCommentActivity;
import com.obnoria.fantuanuser.dialog.InputPopDialog;
import com.obnoria.fantuanuser.entity.OrderListEntity.DataBean.ListBean;
import com.obnoria.fantuanuser.entity.ShowCommentEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.willy.ratingbar.ScaleRatingBar;
import com.xl.ratingbar.MyRatingBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** E3: writing a review (stars, text, photos from the gallery) and viewing it; the comment input popup. */
public class CommentTest extends OrderTestBase {

    /** CommentActivity as the order screens start it. */
    private static CommentActivity write(ListBean o) {
        // The writer needs the order's id, number, shop and type, and the order screens pass all
        // four.
        return launch(CommentActivity.class, new Intent().putExtra("orderId", o.getId()).putExtra("orderNo", o.getOrderNo())
                .putExtra("shopId", o.getShopId()).putExtra("type", o.getType()));
    }

    private static ShowCommentActivity show(ListBean o) {
        return launch(ShowCommentActivity.class, new Intent().putExtra("orderId", o.getId()));
    }

    @Test
    public void reviewWithStarsTextAndPhotosIsSavedThenShown() throws Exception {
        loginAs("13913030001");
        ListBean o = buy("3003", "setMeal");
        done(o);
        File gallery = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery");
        gallery.mkdirs();
        // Each photo has different bytes, so each stored file can be matched to the photo it came
        // from.
        byte[][] photos = {"first photo".getBytes(), "second photo".getBytes()};
        Files.write(new File(gallery, "a.jpg").toPath(), photos[0]);
        Files.write(new File(gallery, "b.jpg").toPath(), photos[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CommentActivity c = write(o);
        View root = c.getWindow().getDecorView();
        ScaleRatingBar stars = c.findViewById(R.id.rating_bar);
        // An untouched bar reads 5, so a review is never sent without stars.
        assertEquals(5f, stars.getRating(), 0); // what an untouched bar sends
        stars.setRating(3.5f);
        // The i-th image slot is tapped and item i of the chooser dialog is picked. After two
        // photos there are three slots, the photos plus one more.
        for (int i = 0; i < 2; i++) {
            row(root, i).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        }
        assertEquals(3, rows(root));
        ((EditText) c.findViewById(R.id.et_content)).setText(" 分量足，上菜快 ");
        // On success the page finishes with result code 132, which the order screens react to.
        c.findViewById(R.id.btn_submit).performClick();
        idleUntil(c::isFinishing);
        assertEquals(132, shadowOf(c).getResultCode());

        ShowCommentEntity.DataBean saved = api(PersonalInterface.class).showComment(o.getId()).blockingFirst().getData();
        // The text is stored trimmed of the spaces typed around it.
        assertEquals("分量足，上菜快", saved.getContent());
        // The backend keeps the star doubled: 3.5 on the bar is stored as 7, and the viewer shows
        // 3.5 again.
        assertEquals(7f, saved.getStar(), 0);
        // images is a comma-separated list of stored paths, each a key into the backend's file
        // map.
        String[] paths = saved.getImages().split(",");
        assertEquals(2, paths.length);
        assertArrayEquals(photos[0], backend.store.files.get(paths[0]));
        assertArrayEquals(photos[1], backend.store.files.get(paths[1]));
        // The order is marked as reviewed once the review is saved.
        assertEquals(1, details(o.getId()).getIsComment());

        ShowCommentActivity s = show(o);
        View card = s.getWindow().getDecorView();
        // Waits for the single review card to load before reading it.
        idleUntil(() -> rows(card) == 1);
        assertTrue(texts(row(card, 0)).contains("分量足，上菜快"));
        assertEquals(3.5f, ((MyRatingBar) row(card, 0).findViewById(R.id.rating_bar)).getStar(), 0);
        assertEquals(2, ((RecyclerView) row(card, 0).findViewById(R.id.image_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void emptyReviewAndReviewOfAnOrderNotDoneAreRefused() {
        loginAs("13913030002");
        ListBean o = buy("3003", "setMeal");
        paid(o);
        CommentActivity c = write(o);
        c.findViewById(R.id.btn_submit).performClick();
        // Empty text is refused before anything is sent.
        awaitToast("内容不能为空");
        ((EditText) c.findViewById(R.id.et_content)).setText("还没去吃");
        c.findViewById(R.id.btn_submit).performClick();
        // A paid order that is not yet done is refused, the page stays open, and the order is not
        // marked as reviewed.
        awaitToast("该订单不能评价");
        assertFalse(c.isFinishing());
        assertEquals(0, details(o.getId()).getIsComment());

        ShowCommentActivity s = show(o);
        // With no review saved, the viewer shows its empty placeholder.
        idleUntil(() -> find(s.getWindow().getDecorView(), "暂无数据") != null);
    }

    @Test
    public void inputPopupSendsTextAndRestoresTheWindow() {
        // The host only provides a window and the anchor field, so an empty intent is enough.
        CommentActivity host = launch(CommentActivity.class, new Intent());
        List<String> sent = new ArrayList<>();
        // Show takes the host, the view it anchors to, the starting text and the callback that
        // receives sent text.
        InputPopDialog.Show(host, host.findViewById(R.id.et_content), "原来的话", sent::add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = popup.getContentView().findViewById(R.id.et_comment_content);
        WindowManager.LayoutParams window = host.getWindow().getAttributes();
        assertTrue(popup.isShowing());
        assertEquals("原来的话", input.getText().toString());
        // While the popup is open, the host window is dimmed: alpha 0.4 with FLAG_DIM_BEHIND set.
        assertEquals(0.4f, window.alpha, 0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // Empty text is refused with a toast, and the popup stays open.
        input.setText("");
        popup.getContentView().findViewById(R.id.re_send_btn).performClick();
        awaitToast("内容不能为空");
        assertTrue(popup.isShowing());
        input.setText("回复一下");
        popup.getContentView().findViewById(R.id.re_send_btn).performClick();
        // Valid text reaches the callback exactly once, closes the popup, and restores alpha 1 and
        // the cleared dim flag.
        assertEquals(1, sent.size());
        assertEquals("回复一下", sent.get(0));
        assertFalse(popup.isShowing());
        window = host.getWindow().getAttributes();
        assertEquals(1f, window.alpha, 0);
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
