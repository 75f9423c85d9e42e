/*
 * Robolectric tests that drive the delivery-address list and the receiver form against the server
 * reached through ServerTestUtil. Each test logs in with its own phone number, so the addresses
 * one test saves do not show up in another test's list. Addresses are made either through the form
 * or directly by saveAddress. The list is then opened with or without an Order extra. With an
 * order, the list acts as a picker and hands the chosen Address back as the "address" result
 * extra. The row helpers idle the main looper before reading, so pending list updates are laid out
 * first.
 */
package cn.nortedex.user.modules.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.ModifyReceiverActivity;

import static cn.nortedex.user.ServerTestUtil.all;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.modules.mine.Screens.click;
import static cn.nortedex.user.modules.mine.Screens.giveBack;
import static cn.nortedex.user.modules.mine.Screens.next;
import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.modules.mine.Screens.text;
import static cn.nortedex.user.modules.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delivery addresses: the list of the mine tab, picking one for an order, and the receiver form.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** Saves an express address on the server for the logged-in user; returns its sid. */
    private static String saveAddress(String receiver) throws Exception {
        // The receiver name is joined into the body without encoding, so it must hold no '&' or
        // '='. Every other field is fixed, so each address saved here lists as 上海市 上海市 徐汇区 天平路1号,
        // which the edit-for-an-order test relies on when only the street changes.
        return api("deliveryAddress/save", "orderSid=&username=" + receiver + "&userCellphone=13600002999&title=先生"
                + "&tradeType=EXPRESS&deliveryAddressSid=&province=上海市&city=上海市&area=徐汇区&userAddress=天平路1号")
                .getJSONObject("data").getString("sid");
    }

    private static ManagerAddressActivity openList(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, which starts its load from
        // the server.
        ManagerAddressActivity activity = Robolectric.buildActivity(ManagerAddressActivity.class, intent).setup().get();
        // Relies on the list showing a dialog while it loads; the wait ends once that dialog is
        // dismissed, so the rows are there when this returns.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static ListView rows(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * getChildAt indexes the ListView's current child views, not adapter positions, so the two
     * agree only while the list is scrolled to its top.
     */
    private static View row(Activity activity, int position) {
        ShadowLooper.idleMainLooper();
        return rows(activity).getChildAt(position);
    }

    private static String rowText(Activity activity, int position) {
        View row = row(activity, position);
        // Joins name, phone and address with "|", e.g. "张三  先生|13600002001|北京市 北京市 东城区 长安街1号"; the
        // name field carries the title after two spaces, which is why tests split on a space to
        // get the bare name.
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_phone)).getText()
                + "|" + ((TextView) row.findViewById(R.id.tv_address)).getText();
    }

    private static int rowColour(Activity activity, int position) {
        // The row's background is set on the parent of the edit layout, not on the row view
        // itself; the cast fails if that background is not a plain ColorDrawable.
        View item = (View) row(activity, position).findViewById(R.id.layout_edit_address).getParent();
        return ((ColorDrawable) item.getBackground()).getColor();
    }

    private static void fillReceiver(ModifyReceiverActivity form, String name, String phone) {
        type(form, R.id.edit_receiver_name, name);
        type(form, R.id.edit_receiver_phone, phone);
    }

    /** Opens the area picker and takes the wheels as they stand (first province, city and district). */
    private static void pickArea(ModifyReceiverActivity form) {
        click(form, R.id.layout_address_area);
        // The picker is a PopupWindow, so it is found through the application's shadow rather than
        // the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming without turning a wheel gives the first entries, which the tests then see as
        // 北京市 北京市 东城区.
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void newAddressIsSavedListedAndEdited() throws Exception {
        // A fresh user, so the list must start empty.
        logIn("13600002001");
        ManagerAddressActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class));
        assertEquals(0, rows(list).getCount());

        click(list, R.id.add_address_view);
        ModifyReceiverActivity form = next(list, ModifyReceiverActivity.class);
        assertEquals("新增收货人", text(form, R.id.tv_title));
        assertEquals("保存", text(form, R.id.tv_title_right));
        fillReceiver(form, "张三", "13600002001");
        pickArea(form);
        type(form, R.id.edit_receiver_address, "长安街1号");
        click(form, R.id.layout_title_right);
        // Saving goes to the server, so the form finishes some time after the click.
        await(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Handing the result back makes the list reload, so its row count is awaited rather than
        // read at once.
        giveBack(list, form);
        await(() -> rows(list).getCount() == 1);
        assertEquals("张三  先生|13600002001|北京市 北京市 东城区 长安街1号", rowText(list, 0));

        // Editing goes through the row's edit layout; a tap on the row itself selects it instead.
        row(list, 0).findViewById(R.id.layout_edit_address).performClick();
        ModifyReceiverActivity edit = next(list, ModifyReceiverActivity.class);
        assertEquals("修改收货人", text(edit, R.id.tv_title));
        // The edit form is prefilled from the row's address.
        assertEquals("北京市 北京市 东城区", text(edit, R.id.tv_address_area));
        assertEquals("长安街1号", text(edit, R.id.edit_receiver_address));
        type(edit, R.id.edit_receiver_name, "李四");
        // The second radio button switches the title from 先生 to 女士, as the row text checked below
        // shows.
        click(edit, R.id.radioButtonTwo);
        click(edit, R.id.layout_title_right);
        await(edit::isFinishing);
        giveBack(list, edit);
        await(() -> rowText(list, 0).startsWith("李四  女士|"));
        // The count stays at one, so the save updated the address in place instead of adding a
        // second one.
        assertEquals(1, rows(list).getCount());
    }

    @Test
    public void receiverFormNamesTheFirstMissingField() {
        // No login and no intent: every check here fails before any request is sent.
        ModifyReceiverActivity form = Robolectric.buildActivity(ModifyReceiverActivity.class).setup().get();
        String[] expected = {"请填写收货人姓名", "请填写有效的手机号", "请填写省份", "请填写收货人地址"};
        // Each save click must name the first field still missing; the switch then fills that
        // field so the next pass reaches the one after it.
        for (String toast : expected) {
            click(form, R.id.layout_title_right);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            switch (toast) {
                // A 7-digit phone fills the field but is not valid, so the next toast is about the
                // phone, not a missing phone.
                case "请填写收货人姓名": type(form, R.id.edit_receiver_name, "张三"); type(form, R.id.edit_receiver_phone, "1360000"); break;
                case "请填写有效的手机号": type(form, R.id.edit_receiver_phone, "13600002002"); break;
                case "请填写省份": pickArea(form); break;
            }
        }
        // The last expected toast has no case in the switch, so the address stays empty and the
        // form must still be open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void swipedAddressIsDeletedAndAddingComesBackUnderThree() throws Exception {
        logIn("13600002003");
        for (String name : new String[]{"甲", "乙", "丙"}) {
            saveAddress(name);
        }
        ManagerAddressActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class));
        assertEquals(3, rows(list).getCount());
        // With three addresses the add button is hidden.
        assertFalse(list.findViewById(R.id.add_address_view).isShown());

        View second = row(list, 1);
        // The touch goes through the vertical middle of the second row.
        float y = second.getTop() + second.getHeight() / 2f, width = rows(list).getWidth();
        long time = SystemClock.uptimeMillis();
        // The swipe starts 10 px inside the right edge.
        rows(list).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int step = 1; step <= 5; step++) {
            // It moves left by width/6 every 20 ms over five steps. With a width of 480, x goes
            // 470, 390, 310, 230, 150, 70.
            rows(list).dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, width - 10 - step * width / 6, y, 0));
        }
        // Lifting at the last x ends a leftward swipe of five sixths of the width.
        rows(list).dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, width - 10 - 5 * width / 6, y, 0));
        // The delete button is searched for by its text among all views inside the swiped row.
        View delete = all(second).stream().filter(v -> v instanceof TextView && "删除".equals(((TextView) v).getText().toString()))
                .findFirst().get();
        // A visible rect means the swipe has uncovered the button.
        assertTrue(delete.getGlobalVisibleRect(new android.graphics.Rect()));
        delete.performClick();
        await(() -> rows(list).getCount() == 2);
        // The middle address is gone and the other two keep their order.
        assertEquals("甲", rowText(list, 0).split(" ")[0]);
        assertEquals("丙", rowText(list, 1).split(" ")[0]);
        // Dropping back under three addresses shows the add button again.
        assertTrue(list.findViewById(R.id.add_address_view).isShown());
    }

    @Test
    public void tappedAddressIsReturnedToTheOrder() throws Exception {
        logIn("13600002004");
        String first = saveAddress("甲");
        String second = saveAddress("乙");
        Order order = new Order();
        order.sid = "";
        order.setIsFaceType(false);
        order.expressAddress = new Address();
        // The order's current address is the second one saved.
        order.expressAddress.sid = second;
        ManagerAddressActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class)
                .putExtra("order", order));
        // The row for the order's current address gets a background colour of its own, while the
        // other row stays white; this also shows the list keeps the order in which the addresses
        // were saved.
        assertEquals(0xfffcf4f2, rowColour(list, 1));
        assertEquals(0xffffffff, rowColour(list, 0));

        // A tap on a row picks it for the order: the list finishes at once with RESULT_OK and that
        // address.
        rows(list).performItemClick(row(list, 0), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(first, ((Address) shadowOf(list).getResultIntent().getSerializableExtra("address")).sid);
    }

    @Test
    public void theOnlyAddressEditedForAnOrderIsReturnedAtOnceAndKeptWhenTheEditIsLeft() throws Exception {
        logIn("13600002007");
        Order order = new Order();
        order.sid = "";
        order.setIsFaceType(false);
        order.expressAddress = new Address();
        order.expressAddress.sid = saveAddress("甲");
        Intent forOrder = new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class).putExtra("order", order);
        ManagerAddressActivity left = openList(forOrder);
        // Opens the edit form, then leaves it with the title's back button without saving.
        row(left, 0).findViewById(R.id.layout_edit_address).performClick();
        ModifyReceiverActivity cancelled = next(left, ModifyReceiverActivity.class);
        click(cancelled, R.id.layout_title_left);
        giveBack(left, cancelled);
        // Leaving the edit unsaved does not close the list.
        assertFalse(left.isFinishing());
        click(left, R.id.layout_title_left);
        // Leaving the list with its own back button hands back the order's current address.
        assertEquals(order.expressAddress.sid, ((Address) shadowOf(left).getResultIntent().getSerializableExtra("address")).sid);

        ManagerAddressActivity list = openList(forOrder);
        row(list, 0).findViewById(R.id.layout_edit_address).performClick();
        ModifyReceiverActivity edit = next(list, ModifyReceiverActivity.class);
        type(edit, R.id.edit_receiver_address, "天平路9号");
        click(edit, R.id.layout_title_right);
        await(edit::isFinishing);
        giveBack(list, edit);
        // With a single address, saving an edit made for an order closes the list straight away
        // with the edited address.
        assertTrue(list.isFinishing());
        Address address = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
        // The sid stays the same and the new street shows beside the province, city and district
        // from saveAddress.
        assertEquals(order.expressAddress.sid + " 上海市 上海市 徐汇区 天平路9号", address.sid + " " + address.getTotalAddress());
    }

    @Test
    public void orderWithoutAddressGoesStraightToTheForm() throws Exception {
        logIn("13600002005");
        Order order = new Order();
        order.sid = "";
        order.setIsFaceType(false);
        // Not opened with openList: an order with no expressAddress makes the list start the form
        // at once, without the loading wait.
        ManagerAddressActivity list = Robolectric.buildActivity(ManagerAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerAddressActivity.class).putExtra("order", order)).setup().get();
        ModifyReceiverActivity form = next(list, ModifyReceiverActivity.class);
        fillReceiver(form, "王五", "13600002005");
        pickArea(form);
        type(form, R.id.edit_receiver_address, "南京路2号");
        click(form, R.id.layout_title_right);
        await(form::isFinishing);
        giveBack(list, form);
        assertTrue(list.isFinishing());
        Address address = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals("王五 北京市 北京市 东城区 南京路2号", address.receiver + " " + address.getTotalAddress());
        // The new address is also on the server, as this user's first listed entry.
        assertEquals(address.sid, api("deliveryAddress/list", "").getJSONArray("data").getJSONObject(0).getString("sid"));
    }

    @Test
    public void faceToFaceReceiverNeedsNoPostalAddress() throws Exception {
        logIn("13600002006");
        Order order = new Order();
        order.sid = "";
        // The face-to-face flag is set, so the form is built directly with the order.
        order.setIsFaceType(true);
        ModifyReceiverActivity form = Robolectric.buildActivity(ModifyReceiverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyReceiverActivity.class).putExtra("order", order)).setup().get();
        // The postal address section is hidden, so no area or street is filled in.
        assertFalse(form.findViewById(R.id.layout_address).isShown());
        fillReceiver(form, "赵六", "13600002006");
        click(form, R.id.radioButtonTwo);
        click(form, R.id.layout_title_right);
        await(form::isFinishing);
        Address address = (Address) shadowOf(form).getResultIntent().getSerializableExtra("address");
        assertEquals("赵六 女士 13600002006", address.receiver + " " + address.title + " " + address.receiverCellphone);
        // The returned address gets an sid starting with "d", yet the server's list stays empty
        // for this user.
        assertTrue(address.sid.startsWith("d"));
        assertEquals(0, api("deliveryAddress/list", "").getJSONArray("data").size());
    }
}
