/*
 * Exercises the business-partner form. fill() launches the form and sets the name, phone and shop.
 * pick() fakes a map place through amap.address and carries the pick back into the form, which
 * splits it into area and street. A full form finishes with result code 134. A second application
 * from the same phone is refused, and the form stays open. Empty or malformed fields are refused
 * one at a time in a fixed order.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.map.LocationMapActivity;
import com.obnoria.fantuanuser.activity.mine.BusinessCooperationActivity;

import org.junit.After;
import org.junit.Test;

/** F5: applying as a business partner, the place picked on the map. */
public class BusinessCooperationTest extends PersonalSupport {

    private static BusinessCooperationActivity fill(String name, String phone, String shop) {
        BusinessCooperationActivity form = launch(BusinessCooperationActivity.class, null);
        ((EditText) form.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_shop)).setText(shop);
        return form;
    }

    @After
    public void clearPlace() {
        // Only amap.address is set in this class, so only it needs clearing.
        System.clearProperty("amap.address");
    }

    /**
     * Location is granted before the map opens, and the test waits until the faked place is on
     * screen before confirming it.
     */
    private static void pick(BusinessCooperationActivity form) {
        grantLocation();
        System.setProperty("amap.address", "四川省成都市武侯区人民南路1号");
        click(form.getWindow().getDecorView(), R.id.ll_area);
        LocationMapActivity map = follow(form, LocationMapActivity.class);
        idleUntil(() -> screen(map).contains("四川省成都市武侯区"));
        click(map.getWindow().getDecorView(), R.id.btn_confirm);
        deliver(form, map);
    }

    @Test
    public void appliesWithAPlacePickedOnTheMap() {
        BusinessCooperationActivity form = fill("王老板", "13900140501", "王记面馆");
        pick(form);
        // The pick is split: the province-to-district part goes to tvArea, the rest to et_address.
        assertEquals("四川省成都市武侯区", ((TextView) form.findViewById(R.id.tvArea)).getText().toString());
        assertEquals("人民南路1号", ((EditText) form.findViewById(R.id.et_address)).getText().toString());
        click(form.getWindow().getDecorView(), R.id.tv_submit);
        idleUntil(form::isFinishing);
        assertEquals(134, shadowOf(form).getResultCode());

        // the backend holds the application: a second one from the same phone is refused while it waits
        BusinessCooperationActivity again = fill("王老板", "13900140501", "王记面馆二店");
        pick(again);
        click(again.getWindow().getDecorView(), R.id.tv_submit);
        idleUntil(() -> "该手机号已提交申请，请等待审核".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusesAnIncompleteForm() {
        // Checks run in order: name, empty phone, phone format, map pick, shop name, street. A
        // landline in the form "010-12345678" passes where "010-1234" fails.
        BusinessCooperationActivity form = fill("", "", "");
        View root = form.getWindow().getDecorView();
        click(root, R.id.tv_submit);
        assertEquals("名称不能为空", toast());
        ((EditText) form.findViewById(R.id.et_user_name)).setText("赵");
        click(root, R.id.tv_submit);
        assertEquals("手机号不能为空", toast());
        ((EditText) form.findViewById(R.id.et_phone)).setText("010-1234");
        click(root, R.id.tv_submit);
        assertEquals("手机号格式错误", toast());
        ((EditText) form.findViewById(R.id.et_phone)).setText("010-12345678");
        click(root, R.id.tv_submit);
        assertEquals("你还没有在地图选取地址", toast());
        pick(form);
        click(root, R.id.tv_submit);
        assertEquals("商家名称不能为空", toast());
        ((EditText) form.findViewById(R.id.et_shop)).setText("赵家铺子");
        ((EditText) form.findViewById(R.id.et_address)).setText("");
        click(root, R.id.tv_submit);
        assertEquals("地址不能为空", toast());
        assertFalse(form.isFinishing());
    }
}
