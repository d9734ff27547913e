/*
 * Drives the delivery-address screens end to end against the test server: the list, the add and
 * edit forms, the region picker and the order confirmation's address choice. Each test logs in
 * where needed, clicks through the real activities, and hands results back between them with
 * returnResult. It then checks both what the screens show and what the server stored for user 1.
 * The private helpers stand in for the contacts app and the region list, and read or seed the
 * server's addresses directly.
 */
package com.seldevo.nyg.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seldevo.nyg.AppTestCase;
import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.ChooseAddressActivity;
import com.seldevo.nyg.activity.DeliveryAddressListActivity;
import com.seldevo.nyg.activity.ModifyDeliveryAddressActivity;
import com.seldevo.nyg.activity.NewAddDeliveryActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.server.ShopState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Delivery addresses, and the checks of the address form. */
public class AddressJobTest extends AppTestCase {

    @Test
    @Config(qualifiers = "h800dp")
    public void addsAnAddressWithTheRegionPickerAndAContact() {
        // The seeded addresses are 张三 and 李四; the later assertions show 张三 has dsptId 1 and 李四 has
        // dsptId 2.
        loggedIn();
        DeliveryAddressListActivity list = start(DeliveryAddressListActivity.class, null);
        waitForText(list, "张三");
        list.findViewById(R.id.btn_add_delivery_address).performClick();
        NewAddDeliveryActivity form = next(NewAddDeliveryActivity.class);

        // The spaces in "139 0000 1234" must be stripped by the form, since the server is later
        // expected to hold "13900001234".
        pickContact(form, "王五", "139 0000 1234");
        form.findViewById(R.id.ll_location).performClick();
        ChooseAddressActivity region = next(ChooseAddressActivity.class);
        chooseRegion(region, "广东省");
        chooseRegion(region, "深圳市");
        chooseRegion(region, "南山区");
        // The region picker joins its three choices into one area string, which comes back to the
        // form as its result.
        returnResult(form, region);
        text(form, R.id.et_new_add_detail_address, "高新南一道2号");
        form.findViewById(R.id.btn_new_add_address_ok).performClick();
        waitForToast("添加成功");
        returnResult(list, form);

        // The list shows the area and the detail address joined with no separator.
        waitForText(list, "广东省深圳市南山区高新南一道2号");
        List<ShopState.Address> addresses = server.getAddresses(1);
        // The new address is expected last in the server's list for user 1.
        ShopState.Address added = addresses.get(addresses.size() - 1);
        assertEquals("王五", added.dsptName);
        assertEquals("13900001234", added.dsptPhone);
        assertEquals("广东省深圳市南山区", added.dsptArea);
    }

    @Test
    public void setsTheDefaultEditsAndDeletes() {
        loggedIn();
        DeliveryAddressListActivity list = start(DeliveryAddressListActivity.class, null);
        // Setting 李四 as default must also clear the flag on 张三, so both records are checked.
        row(list, "李四").findViewById(R.id.rb_address_set_default).performClick();
        waitForToast("设置成功");
        assertEquals(1, address(2).isDefault);
        assertEquals(0, address(1).isDefault);

        // the reloaded rows after an edit leave the default where the user set it
        row(list, "张三").findViewById(R.id.tv_user_address_edit).performClick();
        ModifyDeliveryAddressActivity form = next(ModifyDeliveryAddressActivity.class);
        assertEquals("科技园路1号", ((EditText) form.findViewById(R.id.et_new_add_detail_address)).getText().toString());
        text(form, R.id.et_new_add_detail_address, "科技园路2号");
        form.findViewById(R.id.btn_new_add_address_ok).performClick();
        waitForToast("修改成功");
        returnResult(list, form);
        waitForText(list, "广东省深圳市南山区科技园路2号");
        // A freshly started list rebuilds its rows from the server, so the radio buttons here
        // reflect stored data rather than the first list's local state.
        DeliveryAddressListActivity again = start(DeliveryAddressListActivity.class, null);
        assertTrue(((RadioButton) row(again, "李四").findViewById(R.id.rb_address_set_default)).isChecked());
        assertFalse(((RadioButton) row(again, "张三").findViewById(R.id.rb_address_set_default)).isChecked());
        assertEquals(1, address(2).isDefault);

        // The first list is still open and is used again for the delete, which asks for
        // confirmation in an AlertDialog.
        row(list, "张三").findViewById(R.id.tv_user_address_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // address returns null once no record with that id is left.
        assertEquals(null, address(1));
        waitFor("the deleted row to go", () -> !screenText(list).contains("张三"));
    }

    @Test
    public void theDefaultStaysTickedOnRowsScrolledOutAndBack() {
        loggedIn();
        // With 8 more there are 10 rows, enough for some to scroll off and be rebound, so the
        // ticked state must come from the data and not from a reused view.
        moreAddresses(8);
        DeliveryAddressListActivity list = start(DeliveryAddressListActivity.class, null);
        row(list, "李四").findViewById(R.id.rb_address_set_default).performClick();
        waitForToast("设置成功");
        CommodityListJobTest.scrollDownAndUp(CommodityListJobTest.rowsView(list));
        assertTrue(((RadioButton) row(list, "李四").findViewById(R.id.rb_address_set_default)).isChecked());
        assertFalse(((RadioButton) row(list, "张三").findViewById(R.id.rb_address_set_default)).isChecked());
        assertEquals(1, address(2).isDefault);
    }

    @Test
    public void theListPagesAgainAfterAnEditOnceItReachedItsEnd() {
        loggedIn();
        // Ten extra addresses give 12 in all, so the list needs more than one page before it shows
        // the 没有更多数据 footer.
        moreAddresses(10);
        DeliveryAddressListActivity list = start(DeliveryAddressListActivity.class, null);
        RecyclerView rows = CommodityListJobTest.rowsView(list);
        FavouritesJobTest.pageToTheEnd(rows);
        CommodityListJobTest.scrollToEnd(list);
        waitForText(list, "没有更多数据");

        row(list, "收货人9").findViewById(R.id.tv_user_address_edit).performClick();
        ModifyDeliveryAddressActivity form = next(ModifyDeliveryAddressActivity.class);
        text(form, R.id.et_new_add_phone, "13900000009");
        form.findViewById(R.id.btn_new_add_address_ok).performClick();
        waitForToast("修改成功");
        // The recorder is created before the form's result returns, so it catches the address-list
        // requests that the return sets off.
        CommodityListJobTest.Events events = new CommodityListJobTest.Events(RequestAction.SELECT_USER_DSPT_LIST);
        returnResult(list, form);
        FavouritesJobTest.pagesAgain(rows, events);
    }

    @Test
    public void theRegionPickerTakesAProvinceAgainAfterItsCitiesFailed() {
        ChooseAddressActivity region = start(ChooseAddressActivity.class, null);
        // Only one selectCityList call fails, so the second tap on the same province must issue a
        // fresh request and succeed.
        server.failNext("selectCityList", 1);
        chooseRegion(region, "广东省");
        waitForToast("服务器异常,获取城市失败");
        chooseRegion(region, "广东省");
        chooseRegion(region, "深圳市");
        chooseRegion(region, "南山区");
        // The picker is started on its own here, so its result is read straight from its result
        // intent.
        assertEquals("广东省深圳市南山区", shadowOf(region).getResultIntent().getStringExtra("userDspt.dsptArea"));
    }

    @Test
    public void picksAnAddressForAnOrder() {
        loggedIn();
        OrderConfirmActivity confirm = confirmProduct1(1);
        waitForText(confirm, "张三");
        confirm.findViewById(R.id.ll_order_confirm_choose_address).performClick();
        DeliveryAddressListActivity list = next(DeliveryAddressListActivity.class);
        // Tapping a whole row, not its buttons, picks that address and returns it to the
        // confirmation screen.
        row(list, "李四").performClick();
        returnResult(confirm, list);
        waitForText(confirm, "北京市北京市朝阳区建国路88号");

        // The submitted order must carry 李四's id, 2, instead of the default 张三.
        assertEquals(2, submitCashOnDelivery(confirm).dsptId);
    }

    @Test
    public void anAddressEditedWhilePickingIsTheOneTheOrderGoesTo() {
        loggedIn();
        OrderConfirmActivity confirm = confirmProduct1(1);
        waitForText(confirm, "张三");
        confirm.findViewById(R.id.ll_order_confirm_choose_address).performClick();
        DeliveryAddressListActivity list = next(DeliveryAddressListActivity.class);
        // The address is edited from within the picking flow, so the list returns to the
        // confirmation only after the edit.
        row(list, "李四").findViewById(R.id.tv_user_address_edit).performClick();
        ModifyDeliveryAddressActivity form = next(ModifyDeliveryAddressActivity.class);
        text(form, R.id.et_new_add_detail_address, "建国路99号");
        form.findViewById(R.id.btn_new_add_address_ok).performClick();
        waitForToast("修改成功");
        returnResult(list, form);
        returnResult(confirm, list);
        // The confirmation screen shows the edited detail, so the returned address reflects the
        // edit rather than the row as it was first loaded.
        waitForText(confirm, "北京市北京市朝阳区建国路99号");

        assertEquals(2, submitCashOnDelivery(confirm).dsptId);
    }

    @Test
    public void theFormRejectsIncompleteInput() {
        loggedIn();
        NewAddDeliveryActivity form = start(NewAddDeliveryActivity.class, null);
        View ok = form.findViewById(R.id.btn_new_add_address_ok);
        ok.performClick();
        waitForToast("收货人不能为空");
        text(form, R.id.et_new_add_username, "王五");
        // Ten digits, one too few, so the phone check fails.
        text(form, R.id.et_new_add_phone, "1390000123");
        ok.performClick();
        waitForToast("手机号码不合法");

        // A landline number is refused, and the form empties its phone field instead of keeping
        // it.
        pickContact(form, "座机", "0755 2600 0000");
        waitForToast("该联系人没有有效的手机号码");
        assertEquals("", ((EditText) form.findViewById(R.id.et_new_add_phone)).getText().toString());
        text(form, R.id.et_new_add_username, "王五");
        text(form, R.id.et_new_add_phone, "13900001234");
        ok.performClick();
        waitForToast("所在地区不能为空");

        form.findViewById(R.id.ll_location).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // Feeds a region back as the picker's result without opening the picker activity.
        shadowOf(form).receiveResult(picker, 1000, new Intent().putExtra("userDspt.dsptArea", "北京市北京市东城区"));
        ok.performClick();
        waitForToast("详细地址不能为空");
        // None of the rejected submits reached the server, so user 1 still has only the two seeded
        // addresses.
        assertEquals(2, server.getAddresses(1).size());
    }

    /** Picks a contact as the contacts app would answer: its uri, then its phone row. */
    private static void pickContact(NewAddDeliveryActivity form, String name, String number) {
        // The contact row's _ID and the phone row's CONTACT_ID are both 7, so a phone query keyed
        // by the picked contact's id finds this number and name.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        provide(contact, new String[]{ContactsContract.Contacts._ID}, "7");
        provide(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.DATA1, Phone.DISPLAY_NAME}, "7", number, name);
        form.findViewById(R.id.ll_new_add_contacts).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
    }

    private static void chooseRegion(ChooseAddressActivity region, String name) {
        ListView list = (ListView) region.findViewById(R.id.lv_choose_address_list);
        // The region names load asynchronously, so the helper waits for the item to appear before
        // clicking it.
        waitFor("region " + name, () -> findText(list, name) != null);
        View item = findText(list, name);
        int position = list.getPositionForView(item);
        // performItemClick with the item's own position and id fires the list's item-click
        // listener the way a tap would.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    /** Gives the user that many more addresses, 收货人0 and on, after the seeded two. */
    private static void moreAddresses(int count) {
        for (int i = 0; i < count; i++) {
            ShopState.Address address = new ShopState.Address();
            // Ids start at 100 so they never clash with the seeded ids 1 and 2; for example, count
            // 10 gives ids 100 to 109 and names 收货人0 to 收货人9.
            address.dsptId = 100 + i;
            address.userId = 1;
            address.dsptName = "收货人" + i;
            address.dsptPhone = "13900000000";
            address.dsptArea = "北京市北京市东城区";
            address.dsptAddress = "东直门" + i + "号";
            // Written straight into the server state, so the app sees these addresses only when it
            // next loads the list.
            server.getState().addresses.add(address);
        }
    }

    /**
     * Looks the address up by dsptId among user 1's records on the server.
     */
    private static ShopState.Address address(int dsptId) {
        for (ShopState.Address address : server.getAddresses(1)) {
            if (address.dsptId == dsptId) {
                return address;
            }
        }
        return null;
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
