/*
 * Exercises the address list, the edit form and the map pick, plus choosing an address at
 * checkout. Map results come from the system properties amap.lat, amap.address and amap.error,
 * which the tests set and later expect back on screen or in the saved address. The screens chain
 * list → EditAddressActivity → LocationMapActivity, and follow() and deliver() carry each step
 * forward and each result back. Addresses are also saved and read directly through
 * PersonalInterface, so screen state can be checked against the backend.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.map.LocationMapActivity;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.EditAddressActivity;
import com.obnoria.fantuanuser.entity.AddressListEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/** F1: the address list (default, delete, add / edit with the map pick) and the pick for checkout. */
public class AddressTest extends PersonalSupport {

    @After
    public void clearPlace() {
        // Clears every map property after each test, so one test's fake place or error cannot
        // reach the next.
        System.clearProperty("amap.lat");
        System.clearProperty("amap.address");
        System.clearProperty("amap.error");
    }

    /**
     * Logs in before launching, so the list loads that user's addresses. The "action" extra is
     * "地址管理" for management, while the checkout test reaches the list from SettlementActivity
     * instead.
     */
    private static AddressListActivity open(String phone, String action) {
        loginAs(phone);
        return launch(AddressListActivity.class, new Intent().putExtra("action", action));
    }

    /**
     * Saves with a fixed province-level address and coordinates, and asserts status 200 so that a
     * failed setup stops the test here.
     */
    private static void save(String man, String phone, String detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("linkMan", man);
        map.put("linkPhone", phone);
        map.put("address", "四川省成都市锦江区");
        map.put("detail", detail);
        map.put("lat", "30.65");
        map.put("lon", "104.08");
        assertEquals(200, api(PersonalInterface.class).addressSave(map).blockingFirst().getStatus());
    }

    private static void type(android.app.Activity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
    }

    @Test
    public void addsAnAddressPickedOnTheMap() {
        grantLocation();
        System.setProperty("amap.lat", "30.6598");
        System.setProperty("amap.address", "四川省成都市武侯区天府大道北段1700号");
        AddressListActivity list = open("13900140001", "地址管理");
        idleUntil(() -> screen(list).contains("暂无数据"));

        click(list.getWindow().getDecorView(), R.id.tv_submit);
        EditAddressActivity edit = follow(list, EditAddressActivity.class);
        type(edit, "李雷", "13900140001");
        click(edit.getWindow().getDecorView(), R.id.ll_area);
        LocationMapActivity map = follow(edit, LocationMapActivity.class);
        idleUntil(() -> screen(map).contains("天府大道北段1700号"));
        click(map.getWindow().getDecorView(), R.id.btn_confirm);
        // Confirming a picked place must finish the map screen. deliver then hands its result to
        // the edit form, which puts the province-to-district part into tvArea.
        assertTrue(map.isFinishing());
        deliver(edit, map);
        assertEquals("四川省成都市武侯区", ((TextView) edit.findViewById(R.id.tvArea)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_address)).append(" 8号");
        click(edit.getWindow().getDecorView(), R.id.tv_submit);
        idleUntil(edit::isFinishing);
        // The edit form finishes with result code 134, and that result is then delivered to the
        // list so it reloads.
        assertEquals(134, shadowOf(edit).getResultCode());
        deliver(list, edit);

        RecyclerView rv = rows(list.findViewById(R.id.recycler), 1);
        // The row must join name, phone, area and street with "|" and spaces, and the street
        // includes the appended " 8号".
        assertTrue(rowText(rv, 0), rowText(rv, 0).contains("李雷|13900140001|四川省成都市武侯区 天府大道北段1700号 8号"));
        AddressListEntity.DataBean saved = api(PersonalInterface.class).getAddressList().blockingFirst().getData().get(0);
        assertEquals("30.6598", saved.getLat());
        assertEquals("104.066", saved.getLon());
    }

    @Test
    public void setsTheDefaultEditsAndDeletes() {
        AddressListActivity list = open("13900140002", "地址管理");
        save("甲", "13900140002", "1号");
        save("乙", "028-12345678", "2号");
        list.onRetry();
        RecyclerView rv = rows(list.findViewById(R.id.recycler), 2);
        assertTrue(checked(rv, 0) && rowText(rv, 0).startsWith("甲"));

        // Making row 1 the default moves it to the top, so 乙 becomes row 0 and the old default is
        // unchecked.
        row(rv, 1).findViewById(R.id.ct_status).performClick();
        idleUntil(() -> rowText(rv, 0).startsWith("乙"));
        assertTrue(checked(rv, 0) && !checked(rv, 1));

        // The edit form opens with the row's detail ("1号") prefilled. After saving, the renamed
        // address stays at row 1.
        row(rv, 1).findViewById(R.id.tv_edit).performClick();
        EditAddressActivity edit = follow(list, EditAddressActivity.class);
        assertEquals("1号", ((EditText) edit.findViewById(R.id.et_address)).getText().toString());
        type(edit, "甲改", "13900140002");
        click(edit.getWindow().getDecorView(), R.id.tv_submit);
        idleUntil(edit::isFinishing);
        deliver(list, edit);
        idleUntil(() -> rowText(rv, 1).startsWith("甲改"));

        // Deleting the default row 0 leaves one address, which then shows as checked; the backend
        // must also hold only one.
        row(rv, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(rowText(rv, 0).startsWith("甲改") && checked(rv, 0));
        assertEquals(1, api(PersonalInterface.class).getAddressList().blockingFirst().getData().size());
    }

    private static boolean checked(RecyclerView rv, int position) {
        return ((CheckedTextView) row(rv, position).findViewById(R.id.ct_status)).isChecked();
    }

    @Test
    public void picksAnAddressForCheckout() {
        loginAs("13900140003");
        save("甲", "13900140003", "1号");
        save("韩梅梅", "13900140003", "5号");
        SettlementActivity settle = launch(SettlementActivity.class, new Intent().putExtra("type", "购买")
                .putExtra("goodsType", "secKill").putExtra("num", "1").putExtra("spuId", "1001"));
        TextView name = settle.findViewById(R.id.tv_user_name);
        idleUntil(() -> "甲".contentEquals(name.getText()));

        click(settle.getWindow().getDecorView(), R.id.ll_address_content);
        AddressListActivity list = follow(settle, AddressListActivity.class);
        RecyclerView rv = rows(list.findViewById(R.id.recycler), 2);
        // A tap on a row in checkout mode finishes the list with result code 123. The settlement
        // then shows the address and detail joined with no space, unlike the list row.
        row(rv, 1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(123, shadowOf(list).getResultCode());
        deliver(settle, list);
        assertEquals("韩梅梅", name.getText().toString());
        assertEquals("四川省成都市锦江区5号", ((TextView) settle.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void refusesAMissingNameOrPhoneOrPlace() {
        loginAs("13900140004");
        EditAddressActivity edit = launch(EditAddressActivity.class, null);
        View root = edit.getWindow().getDecorView();
        click(root, R.id.tv_submit);
        assertEquals("名称不能为空", toast());
        type(edit, "张三", "");
        click(root, R.id.tv_submit);
        assertEquals("手机号不能为空", toast());
        type(edit, "张三", "12345678901");
        click(root, R.id.tv_submit);
        assertEquals("手机号格式错误", toast());
        type(edit, "张三", "13900140004");
        click(root, R.id.tv_submit);
        assertEquals("你还没有在地图选取地址", toast());

        // a map pick without a fix answers nothing and leaves the form unpicked
        grantLocation();
        // With amap.error set, locating fails with the 定位失败 toast, and confirm neither finishes
        // the map nor hands anything back to the form.
        System.setProperty("amap.error", "12");
        click(root, R.id.ll_area);
        LocationMapActivity map = follow(edit, LocationMapActivity.class);
        idleUntil(() -> "定位失败".equals(toast()));
        click(map.getWindow().getDecorView(), R.id.btn_confirm);
        assertFalse(map.isFinishing());
        assertFalse(edit.isFinishing());
    }
}
