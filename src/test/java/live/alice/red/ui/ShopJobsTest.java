/*
 * Robolectric tests of the shop reached from the lobby: the product list, a product's page, the
 * size and quantity rules, paying from the wallet into the cart, and what happens when the server
 * is unreachable or the balance is short. The helpers chain shop, details and exchange, each
 * waiting for the next activity or dialog before handing it on. Balances start at the guest's
 * 1000.00, and each expected figure follows from the product prices through the purchases made.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.ui.activity.ShopActivity;
import live.alice.red.ui.activity.ShopDetailsActivity;
import live.alice.red.ui.dialog.WarningDialog;

/** J35, J36: the shop from the lobby's drawer, a product's page and adding it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        // Device.backend() is called for its setup only, and these tests keep no reference to the
        // backend.
        Device.backend();
        device = new Device();
    }

    private ShopActivity shop(LobbyActivity lobby) {
        Device.tap(lobby, R.id.llShop);
        ShopActivity shop = device.waitFor(ShopActivity.class, 15000);
        ListView list = shop.findViewById(R.id.lvShop);
        device.idleUntil(() -> list.getChildCount() > 0, 15000);
        return shop;
    }

    private ShopDetailsActivity details(LobbyActivity lobby, int row) {
        ListView list = shop(lobby).findViewById(R.id.lvShop);
        // a row below the screen's end: the row the list shows once scrolled to it
        (row < list.getChildCount() ? list.getChildAt(row) : list.getAdapter().getView(row, null, list)).performClick();
        return device.waitFor(ShopDetailsActivity.class, 15000);
    }

    /** Taps the exchange button and returns the dialog it opens. */
    private Dialog exchange(ShopDetailsActivity details) {
        Device.tap(details, R.id.rlBtnExchangeFor);
        // A short idle lets the dialog open before the newest dialog is read.
        device.idle(50);
        return ShadowDialog.getLatestDialog();
    }

    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void theShopListsTheProductsAndOpensOne() {
        ShopActivity shop = shop(device.guestLobby());
        ListView list = shop.findViewById(R.id.lvShop);
        // Five products are listed, the first being Canvas Sneakers at 59.90.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Canvas Sneakers", Device.text(list.getChildAt(0), R.id.tvShopProductName));
        assertEquals("59.90", Device.text(list.getChildAt(0), R.id.tvShopProductPrice));

        list.getChildAt(1).performClick();
        ShopDetailsActivity details = device.waitFor(ShopDetailsActivity.class, 15000);
        assertEquals("Leather Handbag", Device.text(root(details), R.id.tvShopDetName));
        assertEquals("129.00", Device.text(root(details), R.id.tvShopDetailsPrice));
        assertEquals("A small bag with a long strap.", Device.text(root(details), R.id.tvShopIntroduce));
    }

    @Test
    public void addingToTheCartNeedsASizeKeepsTheQuantityInRangeAndPaysFromTheWallet() {
        LobbyActivity lobby = device.guestLobby();
        ShopDetailsActivity details = details(lobby, 0);

        Dialog warning = exchange(details);
        // Without a size, exchanging only warns. The second size option is picked after the
        // warning is dismissed.
        assertTrue(Device.showsText(warning.getWindow().getDecorView(), details.getString(R.string.com_shop_warning_size)));
        warning.findViewById(R.id.btnDialogOk).performClick();
        ((ViewGroup) details.findViewById(R.id.sizeGroup)).getChildAt(1).performClick();
        // Minus at quantity 1 stays at 1, and six taps on plus stop at 5, the upper limit.
        Device.tap(details, R.id.ivShopMinus);
        assertEquals("1", Device.text(root(details), R.id.tvShopAddNum));
        for (int i = 0; i < 6; i++) {
            Device.tap(details, R.id.ivShopAdd);
        }
        assertEquals("5", Device.text(root(details), R.id.tvShopAddNum));
        // 5 × 59.90 = 299.50, the price shown for the selection.
        assertEquals("299.50", Device.text(root(details), R.id.tvShopPrcie));

        Dialog confirm = exchange(details);
        assertTrue(confirm instanceof WarningDialog);
        // The dialog shows the balance after paying: 1000.00 − 299.50 = 700.50.
        assertEquals("700.50", Device.text(confirm.getWindow().getDecorView(), R.id.tvWarWalletBalance));
        confirm.findViewById(R.id.btnWarningAccept).performClick();
        CartListActivity cart = device.waitFor(CartListActivity.class, 15000);
        ListView lines = cart.findViewById(R.id.lvCartList);
        device.idleUntil(() -> lines.getChildCount() > 0
                && Device.text(lines.getChildAt(0), R.id.tvCartListName).equals("Canvas Sneakers"), 15000);
        View line = lines.getChildAt(0);
        // The cart line records red, size 39 for the picked option, and quantity 5.
        assertEquals("red", Device.text(line, R.id.tvCartListColor));
        assertEquals("39", Device.text(line, R.id.tvCartListSize));
        assertEquals("5", Device.text(line, R.id.tvCartNum));

        cart.onBackPressed();
        LobbyActivity back = device.waitFor(LobbyActivity.class, 15000);
        // Back in the lobby, the wallet shows the same 700.50.
        assertTrue(device.idleUntil(() -> Device.text(root(back), R.id.tvPokerMoneny).equals("700.50"), 15000));
    }

    /** Four hoodies, five scarves and five handbags cost the whole 1000.00: the lobby then shows 0.00. */
    @Test
    public void spendingTheWholeWalletLeavesTheLobbyShowingZero() {
        LobbyActivity lobby = device.guestLobby();
        // Each pair is a shop row and a quantity. Only the row 4 item has a size picked, on the
        // first pass.
        int[][] rowsAndCounts = {{4, 4}, {3, 5}, {1, 5}};
        // The expected balances imply unit prices: 1000.00 − 4 × 45.00 = 820.00, 820.00 − 5 ×
        // 35.00 = 645.00, and 645.00 − 5 × 129.00 = 0.00.
        String[] left = {"820.00", "645.00", "0.00"};
        for (int i = 0; i < 3; i++) {
            ShopDetailsActivity details = details(lobby, rowsAndCounts[i][0]);
            if (i == 0) {
                ((ViewGroup) details.findViewById(R.id.sizeGroup)).getChildAt(0).performClick();
            }
            // Quantity starts at 1, so count − 1 taps reach the wanted count.
            for (int n = 1; n < rowsAndCounts[i][1]; n++) {
                Device.tap(details, R.id.ivShopAdd);
            }
            exchange(details).findViewById(R.id.btnWarningAccept).performClick();
            device.waitFor(CartListActivity.class, 15000).onBackPressed();
            // The lobby reference is replaced on each pass, because details() starts from it and
            // the earlier lobby may have been left.
            LobbyActivity back = lobby = device.waitFor(LobbyActivity.class, 15000);
            String balance = left[i];
            assertTrue(balance, device.idleUntil(() -> Device.text(root(back), R.id.tvPokerMoneny).equals(balance), 15000));
        }
    }

    @Test
    public void aShopThatCannotReachTheServerStopsLoading() {
        LobbyActivity lobby = device.guestLobby();
        Device.serverUnreachable();
        Device.tap(lobby, R.id.llShop);
        ShopActivity shop = device.waitFor(ShopActivity.class, 15000);
        assertTrue(device.idleUntil(() -> !shop.findViewById(R.id.item_loading_image).isShown(), 15000));
    }

    @Test
    public void addingToTheCartWithoutTheServerSaysSoAndCanBeTriedAgain() {
        ShopDetailsActivity details = details(device.guestLobby(), 1);
        // The server is cut off after the page opens, so only the cart request fails.
        Device.serverUnreachable();
        Dialog confirm = exchange(details);
        confirm.findViewById(R.id.btnWarningAccept).performClick();
        String error = details.getString(R.string.com_fun_server_failure);
        assertTrue(device.idleUntil(() -> Device.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error), 15000));
        // The confirm dialog stays open with a clickable accept button, so the purchase can be
        // retried.
        assertTrue(confirm.isShowing());
        assertTrue(confirm.findViewById(R.id.btnWarningAccept).isClickable());
    }

    @Test
    public void theExchangeDialogShowsTheBalanceWhereTheDecimalSeparatorIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Dialog confirm = exchange(details(device.guestLobby(), 1));
            // One handbag at 129.00 leaves 1000.00 − 129.00 = 871.00, shown with a comma under the
            // German locale.
            assertEquals("871,00", Device.text(confirm.getWindow().getDecorView(), R.id.tvWarWalletBalance));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void tooLittleInTheWalletIsRefusedWithTheReloadPrompt() {
        LobbyActivity lobby = device.guestLobby();
        for (int i = 0; i < 2; i++) {
            ShopDetailsActivity details = details(i == 0 ? lobby : device.waitFor(LobbyActivity.class, 15000), 1);
            // Four taps raise the quantity from 1 to 5 handbags, 5 × 129.00 = 645.00 per purchase.
            for (int n = 0; n < 4; n++) {
                Device.tap(details, R.id.ivShopAdd);
            }
            // The first purchase leaves 355.00, so the second, again 645.00, is expected to be
            // refused with the reload prompt instead of opening the cart.
            exchange(details).findViewById(R.id.btnWarningAccept).performClick();
            if (i == 0) {
                device.waitFor(CartListActivity.class, 15000).onBackPressed();
            }
        }
        String refused = "Your balance is too low, please reload";
        assertTrue(device.idleUntil(() -> Device.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        device.waitFor(ReloadActivity.class, 15000);
    }
}
