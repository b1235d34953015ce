/*
 * Drives the dealer page, the followed-dealers list and the history screen through Robolectric
 * against the test Backend. Helpers enter a lobby room, follow its dealer, and leave through the
 * exit dialog. Each helper returns the screen it ends on, so tests can chain room visits. The
 * history test wins one round on red and then places an order straight through the models the
 * screens use, so that history has round figures and an order row to show.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.callback.IAddressCallback;
import live.alice.red.callback.ICartCallback;
import live.alice.red.callback.IShopCallback;
import live.alice.red.info.AddressInfo;
import live.alice.red.info.CartData;
import live.alice.red.info.ShopInfo;
import live.alice.red.model.AddressModel;
import live.alice.red.model.CartBuyModel;
import live.alice.red.model.CartModel;
import live.alice.red.model.CustomerModel;
import live.alice.red.model.ShopModel;
import live.alice.red.ui.activity.DealerContentActivity;
import live.alice.red.ui.activity.FollowingActivity;
import live.alice.red.ui.activity.HistoryActivity;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.ui.activity.ProfileActivity;
import stub.server.Backend;

/** J27 dealer page, J31 followed dealers, J32 statistics and orders: what the rooms and the stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
public class DealerJobsTest {
    private Backend backend;
    private Device device;

    @Before
    public void setUp() throws Exception {
        backend = Device.backend();
        device = new Device();
    }

    @Test
    public void theRoomsDealerPortraitOpensTheDealerPage() {
        // The follower count of 1 checked below comes from this follow.
        PokerActivity poker = follow(room(device.guestLobby(), 0));
        Device.tap(poker, R.id.ivBroadcastDealerProfilePicture);

        DealerContentActivity dealer = device.waitFor(DealerContentActivity.class, 5000);
        View page = dealer.getWindow().getDecorView();
        assertEquals("Alice", Device.text(page, R.id.tvProfileTitleName));
        ViewGroup dots = (ViewGroup) dealer.findViewById(R.id.llDealerIcon);
        assertTrue(device.idleUntil(() -> dots.getChildCount() == 3, 10000));   // the stand-in's three pictures of a dealer
        // The pager holds one page per picture, matching the three dots.
        assertEquals(3, ((ViewPager) dealer.findViewById(R.id.dalerViewPage)).getAdapter().getCount());
        assertEquals("1", Device.text(page, R.id.tvFollowers));
    }

    @Test
    public void followedDealersAreListedUnfollowReloadsAndGoOpensTheRoom() {
        // Follows the dealers of rows 0 and 1 in turn, going back to the lobby between them.
        LobbyActivity lobby = leave(follow(room(device.guestLobby(), 0)));
        lobby = leave(follow(room(lobby, 1)));
        Device.tap(lobby, R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 5000), R.id.llProfileFollowings);
        FollowingActivity following = device.waitFor(FollowingActivity.class, 5000);
        ListView list = (ListView) following.findViewById(R.id.lvFollows);
        assertTrue(device.idleUntil(() -> list.getChildCount() == 2, 10000));
        assertEquals("Alice", Device.text(list.getChildAt(0), R.id.tvDealerName));
        assertEquals("Bella", Device.text(list.getChildAt(1), R.id.tvDealerName));
        assertTrue(list.getChildAt(1).findViewById(R.id.btnGo).isShown());   // Bella is live

        // Unfollowing the first dealer reloads the list, leaving only Bella.
        list.getChildAt(0).findViewById(R.id.btnFollows).performClick();
        assertTrue(device.idleUntil(() -> list.getChildCount() == 1
                && "Bella".equals(Device.text(list.getChildAt(0), R.id.tvDealerName)), 10000));

        // Go opens Bella's room, and the following screen finishes.
        list.getChildAt(0).findViewById(R.id.btnGo).performClick();
        PokerActivity poker = device.waitFor(PokerActivity.class, 15000);
        assertTrue(device.idleUntil(() -> "Bella".equals(Device.text(poker.getWindow().getDecorView(), R.id.tvDealerName)), 10000));
        assertTrue(following.isFinishing());
    }

    @Test
    public void followedDealersThatCannotReachTheServerStopLoading() {
        Device.tap(device.guestLobby(), R.id.llProfile);
        ProfileActivity profile = device.waitFor(ProfileActivity.class, 5000);
        // The server is cut off only after the profile is open, so only the followings request
        // fails. The test passes once the loading view hides.
        Device.serverUnreachable();
        Device.tap(profile, R.id.llProfileFollowings);
        FollowingActivity following = device.waitFor(FollowingActivity.class, 5000);
        assertTrue(device.idleUntil(() -> !following.findViewById(R.id.loading).isShown(), 15000));
    }

    @Test
    public void historyShowsTheRoundsWonAndTheOrdersRegistered() {
        PokerActivity poker = room(device.guestLobby(), 0);
        // With 1.5 s rounds, many rounds can pass inside the betting loop's sixty-second limit.
        backend.roundMillis = 1500;
        double bet = betRedUntilAWin(poker);
        backend.roundMillis = 600000;   // no further round until the test is done
        LobbyActivity lobby = leave(poker);
        registerOrder(lobby);

        Device.tap(lobby, R.id.llProfile);
        Device.tap(device.waitFor(ProfileActivity.class, 5000), R.id.llProfileHistory);
        HistoryActivity history = device.waitFor(HistoryActivity.class, 5000);
        View screen = history.getWindow().getDecorView();
        ListView orders = (ListView) history.findViewById(R.id.lvHistoryProducts);
        // Waits until the order row is listed and the best win is no longer 0.
        assertTrue(device.idleUntil(() -> orders.getChildCount() == 1 && !Device.text(screen, R.id.tvHighestMoneny).equals("0"), 10000));
        assertEquals("1", Device.text(screen, R.id.tvWinningStreak));
        // A won red bet shows double the stake: a bet of 10 gives 20.00.
        assertEquals(String.format("%.2f", 2 * bet), Device.text(screen, R.id.tvHighestMoneny));
        assertEquals("0", Device.text(screen, R.id.tvParticpatedRedNum));   // no third win in a row
        assertEquals("0", Device.text(screen, R.id.tvPurchases));
        View row = orders.getChildAt(0);
        assertEquals("Leather Handbag", Device.text(row, R.id.tvProductName));
        assertEquals("brown", Device.text(row, R.id.tvProductColor));
        assertEquals("Paid", Device.text(row, R.id.tvProductQuality));
        assertFalse(Device.text(row, R.id.tvProductOrderId).isEmpty());
        assertEquals("Ann Lee", Device.text(row, R.id.tvReceiverName));
    }

    /** Enters the room of the lobby's given row and waits until it shows its dealer. */
    private PokerActivity room(LobbyActivity lobby, int row) {
        ListView rooms = (ListView) lobby.findViewById(R.id.lvPokerRb);
        // The row must exist before it can be clicked.
        assertTrue(device.idleUntil(() -> rooms.getChildCount() > row, 10000));
        rooms.performItemClick(rooms.getChildAt(row), row, row);
        PokerActivity poker = device.waitFor(PokerActivity.class, 15000);
        // A filled dealer name shows the room has loaded its dealer.
        assertTrue(device.idleUntil(() -> !Device.text(poker.getWindow().getDecorView(), R.id.tvDealerName).isEmpty(), 10000));
        return poker;
    }

    private PokerActivity follow(PokerActivity poker) {
        // Taps follow, then waits until the button reads the unfollow label, which shows the
        // follow took effect.
        Device.tap(poker, R.id.btnFollow);
        String unfollow = poker.getString(R.string.con_follow_unfollow);
        assertTrue(device.idleUntil(() -> unfollow.equals(Device.text(poker.getWindow().getDecorView(), R.id.btnFollow)), 10000));
        return poker;
    }

    /** Back, and OK in the exit dialog. */
    private LobbyActivity leave(PokerActivity poker) {
        poker.onBackPressed();
        // The latest dialog is the exit prompt that back opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        return device.waitFor(LobbyActivity.class, 10000);
    }

    /** Bets on red, again after each loss, until a bet wins; returns the amount bet. */
    private double betRedUntilAWin(PokerActivity poker) {
        TextView riding = (TextView) poker.findViewById(R.id.tvPokerRBBet);
        double[] bet = {0};
        assertTrue(device.idleUntil(() -> {
            // Only digits and dots are kept from the bet text, so a label such as "¥10.00" reads
            // as 10.0.
            double shown = Double.parseDouble(riding.getText().toString().replaceAll("[^0-9.]", ""));
            // A shown bet of 0 means nothing is riding, so red is tapped. The first non-zero
            // amount seen is kept as the stake.
            if (shown == 0) {
                Device.tap(poker, R.id.rlPokerAnteRed);
            } else if (bet[0] == 0) {
                bet[0] = shown;
            }
            // A win shows as a bet above the stake. After a loss the bet reads 0 again, so the
            // loop bets once more.
            return bet[0] > 0 && shown > bet[0];
        }, 60000));
        return bet[0];
    }

    /**
     * An order, registered through the models the shop (add to cart), address and checkout screens
     * call; the shop line is paid from the wallet, so the order is placed at once.
     */
    private void registerOrder(LobbyActivity lobby) {
        // The owner's id ties the cart line, the address and the order to the signed-in guest.
        int cid = CustomerModel.getInstance().getOwner().mId;
        // Holds the result codes of the two callbacks. The wait below needs 1 from both.
        int[] added = {0, 0};
        ShopModel.getInstance().addShopCart("", "brown", 1, cid, 2, 12900, new IShopCallback() {
            public void onData(List<ShopInfo> list) {}
            public void onResult(int code) {}
            public void onResult(int code, String message) { added[0] = code; }
        });
        AddressInfo address = new AddressInfo();
        address.cid = cid; address.cnee = "Ann Lee"; address.street = "1 Main St"; address.mCity = "Springfield";
        address.mState = "Illinois"; address.postcode = 62701; address.phone = 2175550100L;
        AddressModel.getInstance().addAddress(address, new IAddressCallback() {
            public void onResult(int result) { added[1] = result; }
            public void onArray(ArrayList<AddressInfo> list) {}
        });
        assertTrue(device.idleUntil(() -> added[0] == 1 && added[1] == 1, 10000));

        // Reads back the saved cart line and address, so the order can use the ids they were saved
        // under.
        Object[] saved = {null, null};
        CartModel.getInstance().getCart(cid, new ICartCallback() {
            public void onData(CartData data) {}
            // Takes the first entry of each list.
            public void onArray(ArrayList<CartData> lines) { saved[0] = lines.get(0); }
            public void onResult(int code) {}
        });
        AddressModel.getInstance().getAddressList(cid, new IAddressCallback() {
            public void onResult(int result) {}
            public void onArray(ArrayList<AddressInfo> list) { saved[1] = list.get(0); }
        });
        assertTrue(device.idleUntil(() -> saved[0] != null && saved[1] != null, 10000));

        // The cart ids go as a comma-terminated list, here a single id followed by a comma.
        CartBuyModel.getInstance().cartBuyPayPal(3, ((AddressInfo) saved[1]).id, ((CartData) saved[0]).mId + ",", lobby);
        device.idle(1500);   // the line was paid from the wallet, so the order is placed at once
    }
}
