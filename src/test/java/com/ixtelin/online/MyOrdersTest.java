/*
 * Tests the order screens for a fresh user that signInNewUser creates in each setUp, with two
 * orders expected: one in transit, then one completed. openOrders opens the list from the main
 * menu and waits for both rows. openOrder taps one, builds MyOrdersDes from the started intent and
 * waits until its name field is filled. The tests then cover delivery tracking, deleting the
 * completed order, and commenting followed by the comment list, reading server rows through
 * AppTestSupport.rows.
 */
package com.ixtelin.online;

import static com.ixtelin.online.AppTestSupport.rows;
import static com.ixtelin.online.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.EditText;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, an order's detail and delivery, deleting it, commenting on it. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * The id of this test's user, used to read its order rows from the server after a delete.
     */
    private int user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        user = AppTestSupport.signInNewUser("orders");
    }

    /** My orders as the main screen's menu opens them, newest first: the one in transit, then the completed one. */
    private static ListView openOrders() {
        MyOrders orders = Robolectric.buildActivity(MyOrders.class,
                AppTestSupport.openFromMainMenu(R.id.text_order)).setup().get();
        ListView list = orders.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    /** The detail of the order at this position, once the server's copy shows. */
    private static ActivityController<MyOrdersDes> openOrder(int position) {
        ListView list = openOrders();
        // Position 0 is the order in transit and 1 the completed one, following the list order
        // openOrders waits for.
        list.performItemClick(null, position, 0);
        ActivityController<MyOrdersDes> detail = Robolectric.buildActivity(MyOrdersDes.class,
                shadowOf((MyOrders) list.getContext()).getNextStartedActivity()).setup();
        // An empty name means the detail's copy from the server has not arrived yet.
        AppTestSupport.idleUntil(() -> !text(detail.get(), R.id.tv_name).isEmpty());
        return detail;
    }

    @Test
    public void listsOrdersAndShowsOneWithItsDelivery() {
        ListView list = openOrders();
        // With a null convertView, getView builds a fresh row, so the check does not depend on
        // what is laid out on screen.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("待收货", text(first, R.id.order_status));
        assertEquals("订单编号：YM100002", text(first, R.id.order_number));
        assertEquals("已完成", text(list.getAdapter().getView(1, null, list), R.id.order_status));

        MyOrdersDes detail = openOrder(1).get();
        assertEquals("广东省深圳市南山区科技园科发路8号", text(detail, R.id.tv_address));
        assertEquals("支付方式：支付宝", text(detail, R.id.payment_type_online));
        detail.findViewById(R.id.order_logistics).performClick();
        LinearLayout steps = detail.findViewById(R.id.layout_logistics_des);
        // Three tracking steps are expected for the completed order, and child 0 holds the first
        // one returned, here the signed-for status.
        AppTestSupport.idleUntil(() -> steps.getChildCount() == 3);
        assertEquals("已签收，签收人：本人", text(steps.getChildAt(0), R.id.tv_location_des));
    }

    @Test
    public void anUnknownParcelShowsTheCourierMessage() {
        MyOrdersDes detail = openOrder(0).get();
        detail.findViewById(R.id.order_logistics).performClick();
        // The in-transit order's tracking number gets no steps, so the tip view shows the
        // courier's message instead.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.tv_logistics_tip).getVisibility() == View.VISIBLE);
        assertEquals("快递单号不存在或已过期", text(detail, R.id.tv_logistics_tip));
    }

    @Test
    public void deletesACompletedOrder() {
        MyOrdersDes detail = openOrder(1).get();
        // The delete action is the first child of the action bar's right view.
        detail.getCustomActionBar().getRightView().getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.idleUntil(detail::isFinishing);
        assertTrue(ShadowToast.showedToast("订单已删除"));
        // After the delete, the server holds one row for this user, and that row has state 3.
        assertEquals(1, rows("orders", user).size());
        assertEquals(3, rows("orders", user).get(0).get("state").getAsInt());
    }

    @Test
    public void commentsOnACompletedOrderAndListsMyComments() throws Exception {
        ActivityController<MyOrdersDes> detail = openOrder(1);
        assertEquals("评价", text(detail.get(), R.id.tv_comment));
        detail.get().findViewById(R.id.tv_comment).performClick();
        OrderComment comment = Robolectric.buildActivity(OrderComment.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        comment.findViewById(R.id.btn_comment).performClick();
        // Submitting with no rating is refused with a toast before any request is sent.
        assertEquals("请给商品打分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.room_ratingbar)).setRating(4);
        // The score shown is twice the star rating: 4 stars show 8.0.
        assertEquals("8.0分", text(comment, R.id.text_score));
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("衣服很合身");
        comment.findViewById(R.id.btn_comment).performClick();
        AppTestSupport.idleUntil(comment::isFinishing);
        assertTrue(ShadowToast.showedToast("评价成功"));

        // back on the detail, later than its last answer stays in the HTTP client's cache
        AppTestSupport.waitOutHttpCache();
        // Pausing then resuming makes the detail reload. Coming after the cache lifetime, the
        // reload sees the new comment, and the button changes to the one that lists comments.
        detail.pause().resume();
        AppTestSupport.idleUntil(() -> text(detail.get(), R.id.tv_comment).equals("查看评价"));
        detail.get().findViewById(R.id.tv_comment).performClick();
        OrderCommentList mine = Robolectric.buildActivity(OrderCommentList.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        ListView list = mine.findViewById(R.id.gv_custommer_works);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("衣服很合身", text(row, R.id.text_comment));
        // The listed comment keeps both the typed text and the 8.0 score.
        assertEquals("8.0分", text(row, R.id.text_score));
    }
}
