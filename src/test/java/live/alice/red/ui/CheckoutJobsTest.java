/*
 * Drives the app through Robolectric against the test Backend to check the cart, checkout and
 * address screens end to end. Two helpers fill the cart in different ways. streakCart wins a
 * streak in a poker room and buys the prize, which gives a line with a countdown and a price still
 * to pay. shopCart buys from the shop, which gives a line with nothing left to pay. Each test then
 * uses Device to wait until a condition holds or a timeout passes, to tap views and to find the
 * top activity. Dialogs are read through ShadowDialog's latest dialog, and the state picker's
 * result is handed back to the address form by the test itself.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.Runnable.RunnableBuyRechargeOrder;
import live.alice.red.ui.activity.AddressActivity;
import live.alice.red.ui.activity.AddressListActivity;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.OrderConfirmationActivity;
import live.alice.red.ui.activity.OrderDetailsActivity;
import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.ui.activity.ProfileActivity;
import live.alice.red.ui.activity.ShopActivity;
import live.alice.red.ui.activity.ShopDetailsActivity;
import live.alice.red.ui.activity.StateSelectActivity;
import live.alice.red.ui.dialog.EditCartDialog;
import live.alice.red.ui.dialog.ProcessingDialog;
import live.alice.red.ui.dialog.WinnerConfirmDialog;
import live.alice.red.utils.QGame;
import stub.server.Backend;

/** J37-J42: the cart, editing and deleting its lines, checkout, order confirmation and addresses. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * Shared with the Backend that the app talks to. Tests set its round length and stack its
     * cards before they play.
     */
    private Backend backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Each test gets the backend and a new Device. Settings such as roundMillis are made on
        // this backend by the tests that need them.
        backend = Device.backend();
        device = new Device();
    }

    /**
     * Opens the lobby as a guest and waits up to five seconds for the welcome dialog a new player
     * sees. It closes that dialog so it can't block later taps or be mistaken for the latest
     * dialog.
     */
    private LobbyActivity lobby() {
        LobbyActivity lobby = device.guestLobby();
        device.idleUntil(() -> dialog() != null, 5000);
        // The wait may end on its timeout with no dialog, so dialog() is checked again before it
        // is dismissed.
        if (dialog() != null) {
            dialog().dismiss();    // the new player's welcome
        }
        return lobby;
    }

    /** Plays room 1 on red, the dealer's next cards stacked red, until a three-win streak, and buys its product (a timed line). */
    private CartListActivity streakCart() {
        // Rounds of 600 ms let a full streak fit well inside the sixty-second loop below.
        backend.roundMillis = 600;
        ListView rooms = lobby().findViewById(R.id.lvPokerRb);
        // The first room row must exist before it can be clicked.
        device.idleUntil(() -> rooms.getChildCount() > 0, 15000);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        PokerActivity poker = device.waitFor(PokerActivity.class, 15000);
        backend.stack(1, 112, 112, 112, 112, 112, 112, 112, 112, 112, 112);    // red queens: the streak comes
        ((EditText) poker.findViewById(R.id.etPokerRbBet)).setText("1");
        View red = poker.findViewById(R.id.rlPokerAnteRed);
        // Each pass acts on what the screen shows: it confirms the winner's buy dialog, closes any
        // other dialog, or bets red. The loop stops once the cart activity is on top, which is
        // where the confirmed buy leads.
        device.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof WinnerConfirmDialog && d.isShowing()) {
                d.findViewById(R.id.tvPokerRbConfirmBuy).performClick();
            } else if (d != null && d.isShowing()) {
                d.dismiss();    // the game tip of the first tap
            } else if (red.isEnabled() && !poker.findViewById(R.id.ivBetRedSelectMark).isShown()) {
                red.performClick();
            }
            return device.top() instanceof CartListActivity;
        }, 60000);
        // Waits for the cart's first line to be filled before returning the cart.
        return lines(device.waitFor(CartListActivity.class, 1000));
    }

    /** Buys a handbag in the shop, paid from the wallet (a line with nothing left to pay). */
    private CartListActivity shopCart() {
        Device.tap(lobby(), R.id.llShop);
        ListView products = device.waitFor(ShopActivity.class, 15000).findViewById(R.id.lvShop);
        // More than one row is needed because row 1, the second row, is the one clicked.
        device.idleUntil(() -> products.getChildCount() > 1, 15000);
        products.getChildAt(1).performClick();
        Device.tap(device.waitFor(ShopDetailsActivity.class, 15000), R.id.rlBtnExchangeFor);
        // Accepts the warning raised by the exchange button. After that the cart opens with the
        // new line.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWarningAccept).performClick();
        return lines(device.waitFor(CartListActivity.class, 15000));
    }

    /**
     * Waits up to fifteen seconds until the first row exists and shows a product name, so callers
     * read a filled row and not an empty one.
     */
    private CartListActivity lines(CartListActivity cart) {
        ListView lines = cart.findViewById(R.id.lvCartList);
        device.idleUntil(() -> lines.getChildCount() > 0 && !Device.text(lines.getChildAt(0), R.id.tvCartListName).isEmpty(), 15000);
        return cart;
    }

    /**
     * The first row of the cart list as it is shown now. It is looked up afresh on each call, so
     * it reflects any refresh of the list.
     */
    private static View line(CartListActivity cart) {
        return ((ListView) cart.findViewById(R.id.lvCartList)).getChildAt(0);
    }

    /** Swipes the first row left to open its menu, which stays open across the countdown's refreshes, and taps the menu item at index. */
    private void swipeMenu(CartListActivity cart, int index) {
        ListView list = cart.findViewById(R.id.lvCartList);
        View row = list.getChildAt(0);
        // The touch starts 20 px from the list's right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a twelfth of the width further left, carry the finger ten
        // twelfths of the way across. On a 1200 px list the finger ends about 1000 px to the left
        // of where it started.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 12f, y, 0));
        }
        // The lift comes at x = 20, 120 ms after the down event and just after the last move at
        // 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 20, y, 0));
        // Gives the menu 1.5 s to finish opening before the test reads it.
        device.idle(1500);
        // The menu is the first child of the row's first child. In the tests, index 0 opens the
        // edit dialog and index 2 the delete prompt.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertTrue(menu.isShown());
        menu.getChildAt(index).performClick();
    }

    private static int seconds(View line) {
        // Turns the "mm:ss" countdown into seconds: "29:15" gives 29 × 60 + 15 = 1755. The text
        // must have exactly a minutes part and a seconds part, both numeric.
        String[] t = Device.text(line, R.id.tvCartListTime).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /** Checks the first line and checks out; with no address yet the app asks for one. */
    private void checkOut(CartListActivity cart) {
        // Ticks the first line so the order covers it, then taps the create-order button.
        line(cart).findViewById(R.id.cbSelect).performClick();
        Device.tap(cart, R.id.ivCreateOrder);
    }

    private OrderDetailsActivity orderDetails() {
        OrderDetailsActivity details = device.waitFor(OrderDetailsActivity.class, 15000);
        // Waits until the city is filled, so callers read a details screen that already shows its
        // address.
        device.idleUntil(() -> !Device.text(root(details), R.id.tvCity).isEmpty(), 15000);
        return details;
    }

    /** Fills the address form, picks the state as the user does, and saves. */
    private void saveAddress(AddressActivity form, String name, String street) {
        ((EditText) form.findViewById(R.id.etAddressName)).setText(name);
        ((EditText) form.findViewById(R.id.etAddressPhone)).setText("5551234");
        ((EditText) form.findViewById(R.id.etAddressStreet)).setText(street);
        ((EditText) form.findViewById(R.id.etAddressCity)).setText(" Springfield");
        ((EditText) form.findViewById(R.id.etAddressPostcode)).setText("12345");
        // Picks the third row of the state list. The tests never check which state that is.
        pickState(form, 2);
        Device.tap(form, R.id.btnAddressSave);
    }

    private void pickState(AddressActivity form, int row) {
        Device.tap(form, R.id.tvAddressState);
        StateSelectActivity states = device.waitFor(StateSelectActivity.class, 15000);
        ListView list = states.findViewById(R.id.lv_city);
        // The list needs more than row children before the child at row can be clicked.
        device.idleUntil(() -> list.getChildCount() > row, 5000);
        list.performItemClick(list.getChildAt(row), row, row);
        // Waits for the picker to finish and the form to be back on top before its result is
        // handed over.
        device.idleUntil(() -> device.top() == form, 5000);
        // The picker's result code and intent are passed to the form by the test itself through
        // receiveResult, as if the form had started the picker for a result.
        shadowOf(form).receiveResult(new Intent(form, StateSelectActivity.class), shadowOf(states).getResultCode(),
                shadowOf(states).getResultIntent());
    }

    private static View root(Activity activity) {
        // The decor view, so text lookups can reach any view in the window.
        return activity.getWindow().getDecorView();
    }

    private static Dialog dialog() {
        // The most recent dialog that Robolectric recorded. It may already be dismissed, or null
        // if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCartListsTheLinesWithTheirCountdownAndSumsTheCheckedOnes() {
        CartListActivity cart = streakCart();
        View line = line(cart);
        assertEquals("Canvas Sneakers", Device.text(line, R.id.tvCartListName));
        // The icon loads after the row is bound, so it gets its own wait before the check.
        device.idleUntil(() -> ((ImageView) line.findViewById(R.id.ivCartListIcon)).getDrawable() != null, 5000);
        assertNotNull(((ImageView) line.findViewById(R.id.ivCartListIcon)).getDrawable());
        assertEquals("red", Device.text(line, R.id.tvCartListColor));
        assertEquals("38", Device.text(line, R.id.tvCartListSize));
        int left = seconds(line);
        // The countdown starts just under thirty minutes, between 1700 and 1800 seconds left.
        assertTrue(left > 1700 && left <= 1800);
        device.idle(2500);
        // After 2.5 s of idling, the shown time must drop by 2 or 3 seconds. A timer that ticked
        // twice a second, or not at all, would fail here.
        assertTrue(left - seconds(line) >= 2 && left - seconds(line) <= 3);

        String price = Device.text(line, R.id.tvSpotPriceNum);
        assertTrue(price, price.matches("¥\\d+\\.\\d\\d") && !price.equals("¥59.90"));    // the winnings are taken off
        // Ticking the line adds its price to the total, which is shown without the yuan sign.
        // Unticking it brings the total back to 0.00.
        line.findViewById(R.id.cbSelect).performClick();
        assertEquals(price.substring(1), Device.text(root(cart), R.id.tvTotalMon));
        line.findViewById(R.id.cbSelect).performClick();
        assertEquals("0.00", Device.text(root(cart), R.id.tvTotalMon));
    }

    @Test
    public void aRowRecycledForAnotherLineShowsThatLinesProduct() {
        // A first shop line, then back to the lobby to buy the shop's third product, so the cart
        // holds two different lines.
        shopCart().onBackPressed();
        Device.tap(device.waitFor(LobbyActivity.class, 15000), R.id.llShop);
        ListView products = device.waitFor(ShopActivity.class, 15000).findViewById(R.id.lvShop);
        device.idleUntil(() -> products.getChildCount() > 2, 15000);
        products.getChildAt(2).performClick();
        Device.tap(device.waitFor(ShopDetailsActivity.class, 15000), R.id.rlBtnExchangeFor);
        dialog().findViewById(R.id.btnWarningAccept).performClick();
        ListView lines = lines(device.waitFor(CartListActivity.class, 15000)).findViewById(R.id.lvCartList);
        // Both rows must be present, and the second one filled, before the recycling check starts.
        assertTrue(device.idleUntil(() -> lines.getChildCount() == 2 && !Device.text(lines.getChildAt(1), R.id.tvCartListName).isEmpty(), 15000));
        // when the list scrolls, it hands a row that showed one line to another line (getView with that row)
        View row = lines.getAdapter().getView(0, null, lines);
        assertTrue(device.idleUntil(() -> Device.text(row, R.id.tvCartListName).equals(Device.text(lines.getChildAt(0), R.id.tvCartListName)), 15000));
        lines.getAdapter().getView(1, row, lines);
        assertTrue(device.idleUntil(() -> Device.text(row, R.id.tvCartListName).equals(Device.text(lines.getChildAt(1), R.id.tvCartListName)), 15000));
    }

    @Test
    public void editingALineShowsItsNewColourAndSizeAndTheCountdownKeepsItsPace() {
        CartListActivity cart = streakCart();
        // Item 0 of the swipe menu opens EditCartDialog.
        swipeMenu(cart, 0);
        EditCartDialog edit = (EditCartDialog) dialog();
        Spinner colours = edit.findViewById(R.id.spinnerColor);
        // Waits until the product lookup fills the colour spinner with its three colours before
        // choosing one.
        device.idleUntil(() -> colours.getAdapter() != null && colours.getAdapter().getCount() == 3, 15000);
        // Colour index 2 and the third size button show in the line as white and 40 once the
        // dialog closes.
        colours.setSelection(2);
        ((ViewGroup) edit.findViewById(R.id.sizeGroup)).getChildAt(2).performClick();
        // A short idle lets the choices settle before the dismiss. The line checks below show the
        // edit taking effect after the dialog closes.
        device.idle(50);
        edit.dismiss();

        assertTrue(device.idleUntil(() -> Device.text(line(cart), R.id.tvCartListColor).equals("white"), 15000));
        assertEquals("40", Device.text(line(cart), R.id.tvCartListSize));
        // Edit again, closed before and after the product lookup answers: it opens on the line's own colour and size, and keeps them.
        for (boolean early : new boolean[] {true, false}) {
            swipeMenu(cart, 0);
            // Only the late pass waits for the lookup and checks that the spinner opened on the
            // line's colour, index 2. The early pass closes the dialog before the lookup answers.
            if (!early) {
                Spinner again = dialog().findViewById(R.id.spinnerColor);
                device.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3, 15000);
                assertEquals(2, again.getSelectedItemPosition());
            }
            dialog().dismiss();
            // Two seconds give any reload time to finish before the line is read again.
            device.idle(2000);
            assertEquals("white", Device.text(line(cart), R.id.tvCartListColor));
            assertEquals("40", Device.text(line(cart), R.id.tvCartListSize));
        }
        // the reload must not add another one-second task
        int left = seconds(line(cart));
        device.idle(3000);
        int gone = left - seconds(line(cart));
        // Over 3 s one timer takes off 2 to 4 seconds. A second timer left running would take off
        // about 6.
        assertTrue("counted down " + gone, gone >= 2 && gone <= 4);
    }

    @Test
    public void theOrderButtonBeforeTheCartHasLoadedDoesNothing() {
        LobbyActivity lobby = lobby();
        Device.serverUnreachable();   // the cart never loads
        Device.tap(lobby, R.id.rlProfileCart);
        CartListActivity cart = device.waitFor(CartListActivity.class, 5000);
        // With no lines loaded, the order button must leave the cart on top and start nothing.
        Device.tap(cart, R.id.ivCreateOrder);
        device.idle(200);
        assertTrue(device.top() == cart);
    }

    @Test
    public void deletingALineRemovesItAndLowersTheTotal() {
        CartListActivity cart = streakCart();
        // Ticks the line so the total is above zero, which makes the drop back to 0.00 visible.
        line(cart).findViewById(R.id.cbSelect).performClick();
        assertFalse(Device.text(root(cart), R.id.tvTotalMon).equals("0.00"));

        // Item 2 of the menu is delete. It asks for confirmation before removing the line.
        swipeMenu(cart, 2);
        assertTrue(Device.showsText(dialog().getWindow().getDecorView(), cart.getString(R.string.label_del_product)));
        dialog().findViewById(R.id.btnDialogOk).performClick();
        ListView lines = cart.findViewById(R.id.lvCartList);
        // The adapter count shows that the line is gone from the list's data.
        assertTrue(device.idleUntil(() -> lines.getAdapter().getCount() == 0, 15000));
        assertEquals("0.00", Device.text(root(cart), R.id.tvTotalMon));
    }

    @Test
    public void checkoutHandsTheOrderToPaypalAndItStaysUnpaid() {
        checkOut(streakCart());
        AddressActivity form = device.waitFor(AddressActivity.class, 15000);
        // With no address saved yet, the form hides the default checkbox.
        assertFalse(form.findViewById(R.id.cbAddressDefault).isShown());
        saveAddress(form, "Ann Lee", "1 Main St");
        OrderDetailsActivity details = orderDetails();
        assertEquals("Ann Lee", Device.text(root(details), R.id.tvOrderName));
        // Street and city are joined with no separator. The space typed before the city does not
        // show.
        assertEquals("1 Main StSpringfield", Device.text(root(details), R.id.tvCity));
        assertEquals("Canvas Sneakers", Device.text(root(details), R.id.tvOrderProductName));
        String total = Device.text(root(details), R.id.tvOrderPrice);
        // The line price must end with the order total, minus its currency sign.
        assertTrue(total, Device.text(root(details), R.id.tvCartProductPrice).endsWith(total.substring(1)));

        Device.tap(details, R.id.btnOrderBuy);
        // Waits until some started activity is PayPal's PaymentActivity, then takes the first such
        // one.
        device.idleUntil(() -> device.started.stream().anyMatch(c -> c.get() instanceof PaymentActivity), 15000);
        ActivityController<? extends Activity> paypal = device.started.stream()
                .filter(c -> c.get() instanceof PaymentActivity).findFirst().get();
        Intent order = paypal.getIntent();
        assertEquals(QGame.getInstance().mbuyOrderId, order.getStringExtra("orderid"));
        assertFalse(QGame.getInstance().mbuyOrderId.isEmpty());
        // PayPal's amount is in cents: 4790 / 100.0 formats as "47.90", which must equal the total
        // without its sign.
        assertEquals(total.substring(1), String.format("%.2f", order.getIntExtra("amount", 0) / 100.0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal.get()).getResultCode());
        // The cancelled result is handed back to the details screen by the test, and the user must
        // stay on that screen.
        shadowOf(details).receiveResult(order, Activity.RESULT_CANCELED, null);
        assertTrue(device.top() == details);

        new RunnableBuyRechargeOrder().run();    // the order poll: get-order says unpaid
        // An unpaid reply to the poll leaves a processing dialog showing and the details screen on
        // top.
        assertTrue(device.idleUntil(() -> dialog() instanceof ProcessingDialog && dialog().isShowing(), 15000));
        assertTrue(device.top() == details);
    }

    @Test
    public void anOrderWithNothingLeftToPayIsConfirmed() {
        checkOut(shopCart());
        saveAddress(device.waitFor(AddressActivity.class, 15000), "Ann Lee", "1 Main St");
        OrderDetailsActivity details = orderDetails();
        // The wallet covered the shop line, so the order total is zero.
        assertEquals("¥0.00", Device.text(root(details), R.id.tvOrderPrice));
        Device.tap(details, R.id.btnOrderBuy);
        // With nothing left to pay, buying shows the label_msg8 dialog instead of PayPal. Its OK
        // leads to the confirmation screen.
        assertTrue(device.idleUntil(() -> dialog() != null && dialog().isShowing()
                && Device.showsText(dialog().getWindow().getDecorView(), details.getString(R.string.label_msg8)), 15000));
        dialog().findViewById(R.id.btnDialogOk).performClick();

        OrderConfirmationActivity confirmation = device.waitFor(OrderConfirmationActivity.class, 15000);
        assertTrue(device.idleUntil(() -> Device.text(root(confirmation), R.id.tvOrderName).equals("Ann Lee"), 15000));
        assertEquals("1 Main StSpringfield", Device.text(root(confirmation), R.id.tvOrderAddress));
        assertEquals("12345", Device.text(root(confirmation), R.id.tvPostcode));
        // The product name can appear after the address fields, so it gets its own wait.
        assertTrue(device.idleUntil(() -> Device.showsText(root(confirmation), "Leather Handbag"), 15000));
        assertEquals("¥0.00", Device.text(root(confirmation), R.id.tvOrderPrice));
    }

    @Test
    public void addressesAreListedAddedEditedAndDeleted() {
        Device.tap(lobby(), R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 15000), R.id.llProfileAddress);
        AddressListActivity list = device.waitFor(AddressListActivity.class, 15000);
        ListView rows = list.findViewById(R.id.lvAddress);
        Device.tap(list, R.id.btnAddAddress);
        saveAddress(device.waitFor(AddressActivity.class, 15000), "Ann Lee", "1 Main St");
        // Saving returns to the list, which must reload and show the one new row.
        assertTrue(device.idleUntil(() -> device.top() == list && rows.getChildCount() == 1, 15000));
        assertEquals("Ann Lee", Device.text(rows.getChildAt(0), R.id.tvName));
        assertEquals("1 Main StSpringfield", Device.text(rows.getChildAt(0), R.id.tvAddress));

        rows.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        AddressActivity form = device.waitFor(AddressActivity.class, 15000);
        // The edit form opens already filled from the saved address.
        assertEquals("12345", ((EditText) form.findViewById(R.id.etAddressPostcode)).getText().toString());
        ((EditText) form.findViewById(R.id.etAddressName)).setText("Bo Lee");
        Device.tap(form, R.id.btnAddressSave);
        // Saving the edit keeps a single row and replaces its name.
        assertTrue(device.idleUntil(() -> device.top() == list && rows.getChildCount() == 1
                && Device.text(rows.getChildAt(0), R.id.tvName).equals("Bo Lee"), 15000));

        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // A short idle lets the delete prompt appear before its text is read.
        device.idle(50);
        assertTrue(Device.showsText(dialog().getWindow().getDecorView(), list.getString(R.string.label_del_address)));
        dialog().findViewById(R.id.btnDialogOk).performClick();
        assertTrue(device.idleUntil(() -> rows.getAdapter().getCount() == 0, 15000));
    }

    @Test
    public void anAddressIsSavedOnlyWithItsRequiredFields() {
        Device.tap(lobby(), R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 15000), R.id.llProfileAddress);
        Device.tap(device.waitFor(AddressListActivity.class, 15000), R.id.btnAddAddress);
        AddressActivity form = device.waitFor(AddressActivity.class, 15000);
        // Each pair is a field and the toast expected when save is pressed while that field is
        // still empty. The fields are filled in this order, so each save fails on the next empty
        // field. A field id of 0 stands for the state, which is chosen through the picker rather
        // than typed.
        int[][] steps = {{R.id.etAddressName, R.string.label_address_name}, {R.id.etAddressPhone, R.string.label_address_phone},
                {R.id.etAddressStreet, R.string.label_address_street}, {R.id.etAddressCity, R.string.label_address_city},
                {0, R.string.label_address_state}, {R.id.etAddressPostcode, R.string.label_address_postcode}};
        for (int[] step : steps) {
            Device.tap(form, R.id.btnAddressSave);
            assertEquals(form.getString(step[1]), ShadowToast.getTextOfLatestToast());
            if (step[0] == 0) {
                pickState(form, 0);
            } else {
                ((EditText) form.findViewById(step[0])).setText("12");
            }
        }
        // With all six fields filled, saving succeeds and returns to the address list.
        Device.tap(form, R.id.btnAddressSave);
        assertTrue(device.idleUntil(() -> device.top() instanceof AddressListActivity, 15000));
    }

    @Test
    public void anAddressThatCannotReachTheServerIsNotSavedAndSaysSo() {
        Device.tap(lobby(), R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 15000), R.id.llProfileAddress);
        Device.tap(device.waitFor(AddressListActivity.class, 15000), R.id.btnAddAddress);
        AddressActivity form = device.waitFor(AddressActivity.class, 15000);
        // The server is cut off only after the form is open, so only the save request fails.
        Device.serverUnreachable();
        saveAddress(form, "Ann Lee", "1 Main St");
        String failed = form.getString(R.string.label_address_failed);
        assertTrue(device.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The loading view must be hidden again after the failure.
        assertFalse(form.findViewById(R.id.loading).isShown());
    }

    @Test
    public void checkoutShowsTheDefaultAddressAndTakesTheOnePicked() {
        checkOut(shopCart());
        saveAddress(device.waitFor(AddressActivity.class, 15000), "Ann Lee", "1 Main St");
        OrderDetailsActivity details = orderDetails();
        // Changing the address opens the address list from the details screen.
        Device.tap(details, R.id.llModifyAddress);
        AddressListActivity list = device.waitFor(AddressListActivity.class, 15000);
        Device.tap(list, R.id.btnAddAddress);
        AddressActivity form = device.waitFor(AddressActivity.class, 15000);
        ((android.widget.CheckBox) form.findViewById(R.id.cbAddressDefault)).setChecked(true);
        // This second address is saved as the new default.
        saveAddress(form, "Bo Lee", "2 Side St");
        // the new default comes first in the list and, through UPDATE_ADDRESS, on the checkout
        ListView rows = list.findViewById(R.id.lvAddress);
        assertTrue(device.idleUntil(() -> device.top() == list && rows.getChildCount() == 2, 15000));
        assertEquals("Bo Lee", Device.text(rows.getChildAt(0), R.id.tvName));
        assertTrue(device.idleUntil(() -> Device.text(root(details), R.id.tvOrderName).equals("Bo Lee"), 15000));

        // Picking the second row, the first address, sends it back to the details screen.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(device.idleUntil(() -> device.top() == details
                && Device.text(root(details), R.id.tvOrderName).equals("Ann Lee"), 15000));
        // The details screen now shows the picked address's street and city.
        assertEquals("1 Main StSpringfield", Device.text(root(details), R.id.tvCity));
    }
}
