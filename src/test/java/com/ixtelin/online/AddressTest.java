/*
 * Drives the address screens against the app's server. It covers the address list with its default
 * mark and delete, adding an address from a phone contact and a three-level area pick, and editing
 * with a phone check. Each test signs in a new user and reads that user's consignee rows through
 * rows, so actions are checked both on screen and in stored data. Each picker is built from the
 * intent its caller started, and results go back with receiveResult, because Robolectric does not
 * launch one activity from another.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.rows;
import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixtelin.online.data.AddressInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, with the area and contacts pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** The phone's contacts provider: one contact with a number written +86 and spaced, one without. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Returns both rows whatever is asked; each row has three values, so the projection passed
         * in needs three columns or MatrixCursor rejects the row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "张三", "+86 137-0000-1111", 7 });
            // This contact has an empty number, and the contact list is expected to leave it out.
            cursor.addRow(new Object[] { "李四", "", 8 });
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Id of the user signed in for the current test, used to read that user's consignee rows.
     */
    private int user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // The first test expects this user to start with two addresses, the first of them the
        // default.
        user = AppTestSupport.signInNewUser("consignees");
    }

    private static ActivityController<AddressActivity> openAddresses() {
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class,
                AppTestSupport.openFromMainMenu(R.id.text_address)).setup();
        ListView list = controller.get().findViewById(R.id.gv_custommer_works);
        // The list fills asynchronously from the server, so the controller is returned only once
        // the list has rows.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        return controller;
    }

    private static boolean isDefault(ListView list, int position) {
        // A row counts as default when its selector's background was created from the checked
        // drawable.
        return shadowOf(list.getAdapter().getView(position, null, list).findViewById(R.id.shopping_cart_goods_selete)
                .getBackground()).getCreatedFromResId() == R.drawable.ic_shopping_cart_order_checked;
    }

    @Test
    public void listsSetsTheDefaultAndDeletes() {
        ListView list = openAddresses().get().findViewById(R.id.gv_custommer_works);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("北京市北京市朝阳区建国路88号", text(list.getAdapter().getView(1, null, list), R.id.tv_adress));
        assertTrue(isDefault(list, 0));

        // Tapping a row makes it the default: the server row then has is_default 1, and row 0
        // loses the mark.
        list.performItemClick(null, 1, 0);
        AppTestSupport.idleUntil(() -> isDefault(list, 1));
        assertFalse(isDefault(list, 0));
        assertEquals(1, rows("consignees", user).get(1).get("is_default").getAsInt());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        // Delete asks in a dialog, and only its confirm button removes the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        // With row 0 deleted, the remaining stored row is the second address.
        assertEquals("王小明", rows("consignees", user).get(0).get("name").getAsString());
        assertEquals(1, rows("consignees", user).size());
    }

    /** Taps the row of this name on the area picker's current level. */
    private static void pick(LocalAreaActivity picker, String name) {
        ListView list = picker.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every level is matched by getCityName, because provinces, cities and zones all come
            // as AddressInfo items.
            if (((AddressInfo) list.getAdapter().getItem(i)).getCityName().equals(name)) {
                list.performItemClick(null, i, 0);
                // Idling lets the next level load, so the following pick sees its rows.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void addsAnAddressWithAPhoneContactAndAPickedArea() throws Exception {
        // Registering under the contacts authority lets the contacts screen's query reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        ActivityController<AddressActivity> addresses = openAddresses();
        addresses.get().findViewById(R.id.tv_add_address).performClick();
        AddAddress add = Robolectric.buildActivity(AddAddress.class,
                shadowOf(addresses.get()).getNextStartedActivity()).setup().get();

        add.findViewById(R.id.tv_selete_person).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        LocalContactsActivity contacts = Robolectric.buildActivity(LocalContactsActivity.class, request.intent)
                .setup().get();
        ListView contactList = contacts.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> contactList.getAdapter().getCount() > 0);
        // Only one of the two contacts is listed, because the one without a number is dropped.
        assertEquals(1, contactList.getAdapter().getCount());
        contactList.performItemClick(null, 0, 0);
        // The picked contact comes back as the result the contacts activity set, passed to the add
        // screen as its activity result.
        shadowOf(add).receiveResult(request.intent, shadowOf(contacts).getResultCode(),
                shadowOf(contacts).getResultIntent());
        assertEquals("张三", text(add, R.id.et_name));
        // The number is normalised: the +86 prefix, spaces and dashes are removed, leaving 11
        // digits.
        assertEquals("13700001111", text(add, R.id.et_mobile));

        add.findViewById(R.id.et_address_area).performClick();
        LocalAreaActivity picker = Robolectric.buildActivity(LocalAreaActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        pick(picker, "四川省");
        pick(picker, "成都市");
        pick(picker, "武侯区");
        // The third pick finishes the picker, and the add screen shows the three names joined with
        // no separator.
        assertTrue(picker.isFinishing());
        assertEquals("四川省成都市武侯区", text(add, R.id.et_address_area));

        ((EditText) add.findViewById(R.id.et_address_des)).setText("高新南一道9号");
        add.findViewById(R.id.tv_save).performClick();
        AppTestSupport.idleUntil(add::isFinishing);
        // The new address is the third stored row, at index 2.
        List<JsonObject> saved = rows("consignees", user);
        assertEquals("张三 13700001111 四川省成都市武侯区高新南一道9号", saved.get(2).get("name").getAsString() + " "
                + saved.get(2).get("phone").getAsString() + " " + saved.get(2).get("area").getAsString()
                + saved.get(2).get("address").getAsString());

        // back on the list, later than its last answer stays in the HTTP client's cache
        AppTestSupport.waitOutHttpCache();
        // Pausing and resuming makes the list reload, this time with three rows.
        addresses.pause().resume();
        ListView list = addresses.get().findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void aCityWithoutZonesEndsThePick() {
        LocalAreaActivity picker = Robolectric.buildActivity(LocalAreaActivity.class).setup().get();
        pick(picker, "湖北省");
        // The picker finishes after only two picks, because this city has no zone level.
        pick(picker, "仙桃市");
        assertTrue(picker.isFinishing());
    }

    @Test
    public void editsAnAddressOnceThePhoneIsValid() {
        ActivityController<AddressActivity> addresses = openAddresses();
        ListView list = addresses.get().findViewById(R.id.gv_custommer_works);
        // Row 1's edit button opens the add screen filled with that address.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_edit).performClick();
        AddAddress edit = Robolectric.buildActivity(AddAddress.class,
                shadowOf(addresses.get()).getNextStartedActivity()).setup().get();
        assertEquals("王小明", text(edit, R.id.et_name));

        ((EditText) edit.findViewById(R.id.et_mobile)).setText("1390000");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.et_mobile)).setText("13900000002");
        edit.findViewById(R.id.tv_save).performClick();
        AppTestSupport.idleUntil(edit::isFinishing);
        assertEquals("13900000002", rows("consignees", user).get(1).get("phone").getAsString());
        assertEquals(2, rows("consignees", user).size());
    }
}
