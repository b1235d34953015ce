/*
 * Robolectric tests that drive the red-black betting room against the local stub backend. Each
 * test logs in as a guest, taps the lobby's first room row, and waits until the dealer name and
 * the minimum bet are filled in before it acts. The helpers share one Backend, one Device and the
 * current room activity, so room() must run before text, shown, nextBetting, tapBet or bet. Round
 * outcomes are set by stacking cards on the backend. Every wait is a bounded poll through
 * Device.idleUntil, and its result is asserted wherever the state must be reached.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.ui.activity.CartListActivity;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.PokerActivity;
import stub.server.Backend;

/** J13–J18: entering a room, betting over rounds, cash-out, the win-streak buy and the product. */
@RunWith(RobolectricTestRunner.class)
public class RoomBetJobsTest {
    /**
     * RED_QUEEN is the card code handed to backend.stack before each point where a test expects
     * red to win a round.
     */
    private static final int RED_QUEEN = 112, BLACK_FIVE = 205;
    private Backend backend;
    private Device device;
    /**
     * room() sets this field and every helper reads it, so room() has to run first in each test.
     */
    private PokerActivity room;

    @Before
    public void setUp() throws Exception {
        backend = Device.backend();
        // Six-second rounds set the pace of the waits below: the three-wins test allows 30 s for
        // three rounds.
        backend.roundMillis = 6000;
        device = new Device();
    }

    /** Guest login, then the first row of the lobby's room list. */
    private PokerActivity room() {
        LobbyActivity lobby = device.guestLobby();
        ListView rows = lobby.findViewById(R.id.lvPokerRb);
        // performItemClick only reaches the room once an item click listener is set, so the wait
        // covers two things: the rows arriving and the listener being attached.
        assertTrue(device.idleUntil(() -> rows.getChildCount() > 0 && rows.getOnItemClickListener() != null, 15000));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        room = device.waitFor(PokerActivity.class, 15000);
        // The room counts as ready only when both the dealer name and the minimum bet are
        // non-empty, and the assertions on those fields depend on that.
        assertTrue(device.idleUntil(() -> !text(R.id.tvDealerName).isEmpty() && !text(R.id.tvMinBet).isEmpty(), 15000));
        return room;
    }

    private String text(int id) {
        // The view is read through the room's decor view, so an id anywhere in the activity's
        // window is found.
        return Device.text(room.getWindow().getDecorView(), id);
    }

    private boolean shown(int id) {
        return room.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the start of the next betting phase. */
    private void nextBetting() {
        // This wait is not asserted. If a betting phase is already open, it lets that phase close;
        // if not, it simply times out. The asserted wait after it then catches the red ante button
        // being enabled again, which is the start of a fresh betting phase.
        device.idleUntil(() -> !room.findViewById(R.id.rlPokerAnteRed).isEnabled(), 10000);
        assertTrue(device.idleUntil(() -> room.findViewById(R.id.rlPokerAnteRed).isEnabled(), 10000));
    }

    /** Taps a bet button; the first tap in a session shows the game tip, accepted here. */
    private void tapBet(int side) {
        Device.tap(room, side);
        // getLatestDialog can return an older dialog, so it counts as the tip only while it is
        // showing and holds the accept button. The bet tap is then repeated, because the first tap
        // was spent opening the tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing() && tip.findViewById(R.id.btnGameTipAccept) != null) {
            tip.findViewById(R.id.btnGameTipAccept).performClick();
            Device.tap(room, side);
        }
    }

    private void bet(int side, String amount, String prompt) {
        ((EditText) room.findViewById(R.id.etPokerRbBet)).setText(amount);
        tapBet(side);
        // The bet counts as placed once the prompt shows the chosen side's text, for example
        // con_poker_bet_red after a red bet.
        assertTrue(device.idleUntil(() -> text(R.id.tvPrompt).equals(prompt), 5000));
    }

    private void idleUntilText(int id, String value, long ms) {
        device.idleUntil(() -> text(id).equals(value), ms);
        // The wait's result is ignored and the value is asserted afterwards, so a timeout fails
        // with the expected and actual text rather than a bare false.
        assertEquals(value, text(id));
    }

    @Test
    public void enteringARoomShowsTheDealerTheVideoTheTableAndTheProduct() {
        room();
        // After RED_QUEEN is stacked, the next-card image is expected to resolve to cardfont_12_2,
        // and the prompt to start with "Red wins round".
        backend.stack(1, RED_QUEEN);
        ImageView next = room.findViewById(R.id.ivNextCard);
        device.idleUntil(() -> next.getDrawable() != null
                && shadowOf(next.getDrawable()).getCreatedFromResId() == R.mipmap.cardfont_12_2, 15000);

        assertEquals(R.mipmap.cardfont_12_2, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.tvPrompt).startsWith("Red wins round"));
        // The cooldown must be a single digit from 1 to 9, so a zero or a two-digit count fails.
        assertTrue(text(R.id.tvBetCoolDown).matches("[1-9]"));
        assertEquals("Alice", text(R.id.tvDealerName));
        assertEquals("1", text(R.id.tvViewers));
        assertEquals(room.getString(R.string.con_follow), text(R.id.btnFollow));
        // The bet field starts at the 1.00 minimum. The prices are matched by suffix, so any
        // currency prefix passes.
        assertEquals("1.00", text(R.id.tvMinBet));
        assertEquals("1.00", text(R.id.etPokerRbBet));
        assertTrue(text(R.id.tvPokerRBPrice).endsWith("59.90"));
        assertTrue(text(R.id.tvOriginalPrice).endsWith("79.90"));
        // The guest wallet starts at 1000.00, the base for every balance sum in these tests.
        assertEquals("1000.00", text(R.id.tvPokerRbGems));
        RecyclerView grid = room.findViewById(R.id.grid_video_view_container);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(shown(R.id.rlVideoPrompt));
        assertTrue(device.idleUntil(() -> ((ImageView) room.findViewById(R.id.ivPokerRbRedProduct)).getDrawable() != null, 5000));
        // the room's and the lobby's receivers take no broadcast from other apps
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Each receiver whose class lies in the app's package must have been registered with
            // RECEIVER_NOT_EXPORTED. Receivers from other packages pass. The wrapper's toString is
            // used as the failure message.
            assertTrue(w.toString(), !w.broadcastReceiver.getClass().getName().startsWith("live.alice.red")
                    || (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
    }

    /** Two rounds: a bet on red wins on a red card, the doubled stake is cashed out next round; a chat line is drawn. */
    @Test
    public void aWinningBetRidesAndIsCashedOutInTheNextRound() {
        room();
        nextBetting();
        bet(R.id.rlPokerAnteRed, "2.50", room.getString(R.string.con_poker_bet_red));
        // 1000.00 minus the 2.50 stake gives 997.50, so the stake leaves the wallet at once.
        assertEquals("997.50", text(R.id.tvPokerRbGems));
        assertTrue(shown(R.id.ivBetRedSelectMark));
        // While a bet stands, the amount field is expected to be unfocusable.
        assertFalse(room.findViewById(R.id.etPokerRbBet).isFocusable());

        backend.stack(1, RED_QUEEN);
        idleUntilText(R.id.tvPrompt, room.getString(R.string.con_celebrate_you_win), 10000);
        // A win doubles the stake on the table, so 2.50 becomes ":5.00". The wallet stays at
        // 997.50 until cash-out.
        idleUntilText(R.id.tvPokerRBBet, ":5.00", 2000);
        assertEquals("997.50", text(R.id.tvPokerRbGems));

        nextBetting();
        // Cash-out is offered in the next betting phase, and its dialog shows the 5.00 riding on
        // the table.
        Device.tap(room, R.id.rlCheckCash);
        Dialog cashOut = ShadowDialog.getLatestDialog();
        assertEquals("5.00", Device.text(cashOut.getWindow().getDecorView(), R.id.tvPokerCashoutMoneny));
        cashOut.findViewById(R.id.tvPokerRbcashout).performClick();
        // Cashing out returns the 5.00 (997.50 + 5.00 = 1002.50), clears the table bet to ":0.00",
        // hides the red mark and unlocks the field.
        idleUntilText(R.id.tvPokerRbGems, "1002.50", 5000);
        idleUntilText(R.id.tvPokerRBBet, ":0.00", 5000);
        assertFalse(shown(R.id.ivBetRedSelectMark));
        assertTrue(room.findViewById(R.id.etPokerRbBet).isFocusable());

        EditText chat = room.findViewById(R.id.etChatMsg);
        chat.setText("good luck everyone");
        // The danmaku view exposes its drawn lines through its content description, so the sent
        // line is checked as a suffix of it.
        chat.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View danmaku = room.findViewById(R.id.danmuView);
        assertTrue(device.idleUntil(() -> String.valueOf(danmaku.getContentDescription()).endsWith("good luck everyone"), 5000));
    }

    @Test
    public void aBetOutsideTheLimitsShowsThemAndALosingBetIsGone() {
        room();
        nextBetting();
        ((EditText) room.findViewById(R.id.etPokerRbBet)).setText("150");
        // 150 is above the 100.00 maximum, so instead of a bet the limits prompt is expected,
        // showing 1.00 and 100.00.
        tapBet(R.id.rlPokerAnteBlack);
        assertTrue(shown(R.id.llBetPrompt));
        assertEquals("1.00", text(R.id.tvPromptBetMin));
        assertEquals("100.00", text(R.id.tvPromptBetMax));
        // Idling half a second checks that no stake is taken late for the refused bet.
        device.idle(500);
        assertEquals("1000.00", text(R.id.tvPokerRbGems));

        bet(R.id.rlPokerAnteBlack, "3", room.getString(R.string.con_poker_bet_black));
        // 1000.00 minus the 3.00 stake gives 997.00.
        assertEquals("997.00", text(R.id.tvPokerRbGems));
        backend.stack(1, RED_QUEEN);
        idleUntilText(R.id.tvPrompt, room.getString(R.string.con_you_lost), 10000);
        // A lost bet clears the table to ":0.00" with nothing returned: the wallet stays at
        // 997.00, the mark hides and the field unlocks.
        idleUntilText(R.id.tvPokerRBBet, ":0.00", 2000);
        assertEquals("997.00", text(R.id.tvPokerRbGems));
        assertFalse(shown(R.id.ivBetBlackSelectMark));
        assertTrue(room.findViewById(R.id.etPokerRbBet).isFocusable());
    }

    @Test
    public void theBetAmountStepsWithinTheLimits() {
        room();
        EditText amount = room.findViewById(R.id.etPokerRbBet);
        amount.setText("1.234");
        // Typed input is held to two decimals, so 1.234 reads 1.23. The next expectations pin the
        // steps: 1.23 up to 2.23, 5 up to 10.00, and 10.00 down twice to 4.00.
        assertEquals("1.23", amount.getText().toString());
        Device.tap(room, R.id.ivPokerRbbuttonAdd);
        assertEquals("2.23", amount.getText().toString());
        amount.setText("5");
        Device.tap(room, R.id.ivPokerRbbuttonAdd);
        assertEquals("10.00", amount.getText().toString());
        Device.tap(room, R.id.ivPokerRbbuttonSubtract);
        Device.tap(room, R.id.ivPokerRbbuttonSubtract);
        assertEquals("4.00", amount.getText().toString());
        amount.setText("1.5");
        Device.tap(room, R.id.ivPokerRbbuttonSubtract);
        // Stepping down from 1.5 is expected to land on the 1.00 minimum.
        assertEquals("1.00", amount.getText().toString());
        amount.setText("97");
        Device.tap(room, R.id.ivPokerRbbuttonAdd);
        // Stepping up from 97 is expected to stop at 100.00, the same maximum the limits prompt
        // shows.
        assertEquals("100.00", amount.getText().toString());
        assertEquals("100.00", text(R.id.tvPromptBetMax));
    }

    @Test
    public void theBetAmountKeepsItsPointWhereTheDecimalSeparatorIsAComma() {
        Locale before = Locale.getDefault();
        // The German locale formats decimals with a comma. The bet field is still expected to show
        // "1.00" and "2.00" with a point, including after a phase change.
        Locale.setDefault(Locale.GERMANY);
        try {
            room();
            idleUntilText(R.id.etPokerRbBet, "1.00", 5000);
            Device.tap(room, R.id.ivPokerRbbuttonAdd);
            assertEquals("2.00", text(R.id.etPokerRbBet));
            nextBetting();
            assertEquals("2.00", text(R.id.etPokerRbBet));
        } finally {
            // Restoring the locale in finally keeps the changed default from leaking into later
            // tests in the same JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void threeWinsInARowOfferTheProductAndBuyingPutsItInTheCart() {
        room();
        nextBetting();
        bet(R.id.rlPokerAnteRed, "5", room.getString(R.string.con_poker_bet_red));
        // Three stacked red queens make the 5.00 bet win three rounds running. At six seconds a
        // round, the dialog wait allows 30 s.
        backend.stack(1, RED_QUEEN, RED_QUEEN, RED_QUEEN);
        assertTrue(device.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The win dialog is recognised by its buy button, because another dialog may be the
            // newest one.
            return d != null && d.isShowing() && d.findViewById(R.id.tvPokerRbConfirmBuy) != null;
        }, 30000));
        Dialog winner = ShadowDialog.getLatestDialog();
        // The product name can fill in after the dialog opens, hence this wait before the name is
        // asserted.
        device.idleUntil(() -> Device.text(winner.getWindow().getDecorView(), R.id.tvPokerRbConfirmWinName).equals("Canvas Sneakers"), 3000);
        assertEquals("Canvas Sneakers", Device.text(winner.getWindow().getDecorView(), R.id.tvPokerRbConfirmWinName));
        assertTrue(Device.text(winner.getWindow().getDecorView(), R.id.tvPokerRbConfirmPrice).endsWith("19.90"));

        winner.findViewById(R.id.tvPokerRbConfirmBuy).performClick();
        CartListActivity cart = device.waitFor(CartListActivity.class, 10000);
        assertTrue(device.idleUntil(() -> Device.showsText(cart.getWindow().getDecorView(), "Canvas Sneakers"), 10000));
    }

    @Test
    public void theProductShowsItsDetails() {
        room();
        device.idleUntil(() -> text(R.id.tvPokerRBPrice).endsWith("59.90"), 10000);
        // The click goes to the image's parent, the product's tile, rather than to the image
        // itself.
        View product = (View) room.findViewById(R.id.ivPokerRbRedProduct).getParent();
        product.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(device.idleUntil(() -> Device.text(window, R.id.tvProductName).equals("Canvas Sneakers"), 5000));
        assertEquals("Light sneakers for every day.", Device.text(window, R.id.tvProductIntroduce));
        assertTrue(Device.text(window, R.id.tvProductPrice).endsWith("79.90"));
        // The detail dialog's pager is expected to hold two pages.
        assertEquals(2, ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.productViewPage)).getAdapter().getCount());
    }
}
