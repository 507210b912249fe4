/*
 * Drives ComplaintActivity under Robolectric and checks what reaches the backend's complaints
 * ledger. open launches the screen with a shop id extra and types the content, and submit clicks
 * the submit button and idles. Each test logs in with its own phone number, so the ledger rows it
 * looks for can be told apart from rows other tests leave behind.
 */
package com.obnoria.fantuanuser.shops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.life.ComplaintActivity;
import com.obnoria.fantuanuser.backend.Json;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D2: a complaint about a shop, with photos from the gallery. */
public class ComplaintTest extends AppTest {

    private ComplaintActivity open(String shopId, String content) {
        ComplaintActivity a = launch(ComplaintActivity.class, new Intent().putExtra("id", shopId));
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        return a;
    }

    private static void submit(ComplaintActivity a) {
        a.findViewById(R.id.btn_submit).performClick();
        // Idling on a condition that always holds lets work the click posted run before the caller
        // asserts, but it does not wait for a server reply; the unknown-shop case therefore waits
        // on its toast separately.
        idleUntil(() -> true);
    }

    @Test
    public void complaintWithTwoPhotosIsSaved() throws Exception {
        String userId = loginAs("13900001203").getId();
        File gallery = Files.createTempDirectory("gallery").toFile();
        Files.write(new File(gallery, "a.png").toPath(), "photo-a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(gallery, "b.jpg").toPath(), "photo-b".getBytes(StandardCharsets.UTF_8));
        // The photo picking below reads its files from the temp folder named by this property, and
        // the finally block clears the property so it cannot leak into other tests.
        System.setProperty("qyuilib.gallery.dir", gallery.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // The content carries leading and trailing spaces, and the saved content is asserted
            // without them.
            ComplaintActivity a = open("11", " 上菜太慢 ");
            RecyclerView photos = a.findViewById(R.id.recycler);
            // Each pass clicks the last cell of the photo grid and picks dialog item i. The grid
            // grows from one cell to three (1 + 2 = 3, asserted below), and the images array keeps
            // the picking order: a.png, then b.jpg.
            for (int i = 0; i < 2; i++) {
                int cells = photos.getAdapter().getItemCount();
                // Waits until every adapter item has a laid-out child; otherwise getChildAt(cells
                // - 1) could return null.
                idleUntil(() -> photos.getChildCount() == cells);
                photos.getChildAt(cells - 1).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                idleUntil(() -> true);
            }
            assertEquals(3, photos.getAdapter().getItemCount());
            submit(a);
            // The screen finishes only after a successful save, so waiting on isFinishing makes
            // sure the row is in the ledger before it is read.
            idleUntil(a::isFinishing);
        } finally {
            System.clearProperty("qyuilib.gallery.dir");
        }
        JsonObject saved = null;
        // There is no break, so if this user had several complaint rows, the last one in ledger
        // order is the one checked.
        for (JsonObject c : ledger("complaints")) {
            if (userId.equals(Json.str(c, "userId"))) {
                saved = c;
            }
        }
        assertEquals("11", Json.str(saved, "shopId"));
        assertEquals("上菜太慢", Json.str(saved, "content"));
        JsonArray images = saved.getAsJsonArray("images");
        assertEquals(2, images.size());
        // The images array holds keys into backend.store.files; comparing the stored bytes with
        // the gallery files proves that both photos were uploaded, in order.
        assertArrayEquals("photo-a".getBytes(StandardCharsets.UTF_8), backend.store.files.get(images.get(0).getAsString()));
        assertArrayEquals("photo-b".getBytes(StandardCharsets.UTF_8), backend.store.files.get(images.get(1).getAsString()));
    }

    @Test
    public void emptyComplaintOrUnknownShopIsRefused() throws Exception {
        String userId = loginAs("13900001204").getId();
        // Whitespace-only content counts as empty, and the refusal toast is already there right
        // after submit, without any waiting.
        ComplaintActivity a = open("11", "   ");
        submit(a);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // An unknown shop id is refused only once the reply arrives, so the test waits for the
        // toast instead of asserting it at once.
        ComplaintActivity b = open("nope", "太吵了");
        submit(b);
        idleUntil(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal closes its screen, and the loop below proves that no complaint row was
        // written for this user.
        assertFalse(a.isFinishing() || b.isFinishing());
        for (JsonObject c : ledger("complaints")) {
            assertTrue(!userId.equals(Json.str(c, "userId")));
        }
    }
}
