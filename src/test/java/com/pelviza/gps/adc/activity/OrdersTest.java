/*
 * Checks orders taken during a visit. The flow goes from the product list, with its quantity and
 * price dialog, to the order detail screen, where the order is signed, saved, edited or deleted,
 * and ends with the order sent along with the visit. openOrders() signs in, starts a visit at the
 * first customer and keeps that customer's menu in mMenu, so a test can later end the visit from
 * it. Each later screen is built by next() from the intent the previous click started, so steps
 * must run in the order shown. Rows are bound by calling the adapters directly, and their views
 * are clicked to reach the listeners the adapters set.
 */
package com.pelviza.gps.adc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.pelviza.gps.adc.activity.activity.ActivityMenu;
import com.pelviza.gps.adc.activity.activity.ActivityOrderDetail;
import com.pelviza.gps.adc.activity.activity.ActivityOrders;
import com.pelviza.gps.adc.activity.activity.ActivityProducts;
import com.pelviza.gps.adc.activity.model.OrderDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.pelviza.gps.adc.activity.VisitTest.openCustomer;
import static com.pelviza.gps.adc.activity.VisitTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: orders taken in a visit (products, quantities, prices, signature), saved, edited, deleted, sent. */
public class OrdersTest extends StandInTest {

    /**
     * The menu screen of the visit opened by openOrders. It stays set so a test can end that
     * visit.
     */
    private ActivityMenu mMenu;

    @Test
    public void takesOrderAndSendsItWithVisit() throws Exception {
        ActivityController<ActivityOrders> orders = openOrders();
        ActivityProducts products = openProducts(orders);
        // Tapping a product's main area opens the dialog for quantity and price.
        product(products, 0, 0).findViewById(R.id.layout_main).performClick();
        EditText price = ShadowDialog.getLatestDialog().findViewById(R.id.edt_order_price);
        // A quantity of 3 at 4500 each.
        enter("3", "4500");
        // The price field reformats what is typed, with thousands separators.
        assertEquals("4,500", price.getText().toString());
        plus(products, 1, 0);
        // 3 × 4,500 + 1 × 12,000 = 25,500, from 4 items across the two products.
        assertEquals("4 items ($25,500)", ((TextView) products.findViewById(R.id.tv_total)).getText().toString());
        shadowOf(products).clickMenuItem(R.id.action_done);

        ActivityOrderDetail detail = next(ActivityOrderDetail.class).get();
        assertEquals("$25,500", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        // The signature pad opens as a dialog and is accepted with OK.
        detail.findViewById(R.id.layout_signature).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        save(detail);
        // The resume reloads the orders list, which now holds the saved order.
        orders.pause().resume();
        assertEquals(1, ((ListView) orders.get().findViewById(R.id.lv_items)).getAdapter().getCount());

        // The same start button, pressed again and confirmed, ends the visit and sends it with its
        // orders.
        mMenu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.stored("visits").size() == 1);
        JsonNode order = server.stored("visits").get(0).path("orders").get(0);
        // Accepting the signature pad stores a non-empty signature.
        assertFalse(order.path("signature").asText().isEmpty());
        JsonNode line = order.path("products").get(0);
        assertEquals(31, line.path("productID").asLong());
        assertEquals(3, line.path("quantity").asInt());
        assertEquals(4500, line.path("price").asLong());
        // The second line keeps the 12,000 price that + gave it without the dialog.
        assertEquals(12000, order.path("products").get(1).path("price").asLong());
    }

    @Test
    public void orderWithoutQuantityIsRefused() throws Exception {
        ActivityProducts products = openProducts(openOrders());
        plus(products, 0, 0);
        // + then − leaves the product at quantity 0.
        product(products, 0, 0).findViewById(R.id.ib_minus).performClick();
        shadowOf(products).clickMenuItem(R.id.action_done);
        assertEquals(products.getString(R.string.message_must_select_product),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Done is refused with a message, and no detail screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void editsAndDeletesSavedOrder() throws Exception {
        ActivityController<ActivityOrders> orders = openOrders();
        ActivityProducts products = openProducts(orders);
        plus(products, 0, 0);
        shadowOf(products).clickMenuItem(R.id.action_done);
        save(next(ActivityOrderDetail.class).get());

        // Opening the saved order from the list brings it back in its detail screen.
        ActivityOrderDetail detail = openSaved(orders);
        ListView lines = detail.findViewById(R.id.lv_items);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.layout_main).performClick();
        // The dialog also accepts a price typed with a separator: 4 × 1,200 gives the $4,800
        // total.
        enter("4", "1,200");
        assertEquals("$4,800", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        save(detail);
        long orderId = MainApplication.getDatabaseHelper().getLastestOrder().getId();
        OrderDetail line = MainApplication.getDatabaseHelper().getOrderDetailByOrderId(orderId).get(0);
        assertEquals(4, line.getQuantity());
        // Saving writes the edited quantity and the plain unit price 1200 to the order's line.
        assertEquals(1200, line.getOrderUnitPrice());

        detail = openSaved(orders);
        ViewGroup form = (ViewGroup) detail.findViewById(R.id.edt_note).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick(); // btn_delete, below the lines
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(MainApplication.getDatabaseHelper().getOrder(orderId));
        // Deleting removes the order and its lines, and both lookups return null.
        assertNull(MainApplication.getDatabaseHelper().getOrderDetailByOrderId(orderId));
    }

    @Test
    public void savedOrderOpensWhenItsProductHasNoName() throws Exception {
        ActivityController<ActivityOrders> orders = openOrders();
        ActivityProducts products = openProducts(orders);
        plus(products, 0, 0);
        plus(products, 0, 1);
        shadowOf(products).clickMenuItem(R.id.action_done);
        save(next(ActivityOrderDetail.class).get());
        // a later sync stores product 32 without a name
        MainApplication.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE product SET name = NULL WHERE product_id = ?", new Object[]{32});
        ListView lines = openSaved(orders).findViewById(R.id.lv_items);
        // The detail screen still lists both lines, including the one whose product name is now
        // missing.
        assertEquals(2, lines.getAdapter().getCount());
    }

    @Test
    public void signOnlyPriceAndDeletedNewOrder() throws Exception {
        ActivityProducts products = openProducts(openOrders());
        product(products, 0, 0).findViewById(R.id.layout_main).performClick();
        // A price of "-" counts as 0, so 2 items total $0.
        enter("2", "-");
        assertEquals("2 items ($0)", ((TextView) products.findViewById(R.id.tv_total)).getText().toString());
        shadowOf(products).clickMenuItem(R.id.action_done);

        ActivityOrderDetail detail = next(ActivityOrderDetail.class).get();
        ListView lines = detail.findViewById(R.id.lv_items);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.layout_main).performClick();
        // The quantity of the unsaved line is changed in the detail screen before the order is
        // deleted.
        enter("3", "-");
        ViewGroup form = (ViewGroup) detail.findViewById(R.id.edt_note).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick(); // btn_delete
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        // Deleting the new order closes its screen and clears the order details the application
        // held.
        assertNull(MainApplication.getOrderDetails());
    }

    /** Signs in, starts a visit at the first customer and opens its orders. */
    private ActivityController<ActivityOrders> openOrders() throws Exception {
        mMenu = openCustomer(signIn(), 0);
        // The visit is started and confirmed before the order area is used.
        mMenu.findViewById(R.id.ib_start).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        mMenu.findViewById(R.id.layout_order).performClick();
        return next(ActivityOrders.class);
    }

    private static ActivityProducts openProducts(ActivityController<ActivityOrders> orders) {
        // The add action on the orders list starts the product list.
        shadowOf(orders.get()).clickMenuItem(R.id.action_add);
        return next(ActivityProducts.class).get();
    }

    private static ActivityOrderDetail openSaved(ActivityController<ActivityOrders> orders) {
        // The resume reloads the list so the saved order is present before its row is clicked.
        orders.pause().resume();
        ListView list = orders.get().findViewById(R.id.lv_items);
        // The row is bound first, so the click carries a real view for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(ActivityOrderDetail.class).get();
    }

    private static void save(ActivityOrderDetail detail) {
        shadowOf(detail).clickMenuItem(R.id.action_done);
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving asks for confirmation, and after OK the detail screen finishes.
        assertTrue(detail.isFinishing());
    }

    /** A product row as the list binds it: group (category) and child (product) positions. */
    private static View product(ActivityProducts products, int group, int child) {
        ExpandableListView list = products.findViewById(R.id.lv_items);
        // Passing no old view makes the adapter bind a fresh row with its click listeners in
        // place.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void plus(ActivityProducts products, int group, int child) {
        product(products, group, child).findViewById(R.id.ib_plus).performClick();
        // Idling runs the updates the + click posts, such as the total.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in popup_enter_price and presses OK. */
    private static void enter(String quantity, String price) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_number)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.edt_order_price)).setText(price);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // The last activity started through the application is built from its intent and brought
        // through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }
}
