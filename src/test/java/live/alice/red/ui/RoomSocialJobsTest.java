/*
 * Robolectric tests of the betting room's social features against the stub backend: chat and its
 * danmaku display, danmaku colour, likes, buying and sending gifts, following, leaving, sign-in
 * elsewhere, the guide, a dropped socket and the screen turning off and on. Each test logs in as a
 * guest and enters a room row through enter(), which sets the shared room field that the text,
 * tap, say and giftCell helpers read. Views are found the way a user sees them, by content
 * description or visible text. Dialogs are read through ShadowDialog, whose newest dialog changes
 * as each step opens one.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;

import live.alice.red.AGApplication;
import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.agora.ui.GridVideoViewContainer;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.ui.activity.ReloadActivity;
import live.alice.red.ui.dialog.SendGiftDialog;
import stub.server.Backend;

/** J19–J26, J46, J47: chat, danmaku settings, likes, gifts, follow, leaving, the guide, reconnect, screen off/on. */
@RunWith(RobolectricTestRunner.class)
public class RoomSocialJobsTest {
    private Backend backend;
    private Device device;
    private PokerActivity room;

    @Before
    public void setUp() throws Exception {
        backend = Device.backend();
        device = new Device();
    }

    /** From the lobby, the given row of the room list. */
    private PokerActivity enter(int row) {
        // enter waits for a LobbyActivity rather than taking one, so it works both right after
        // guestLobby and after returning from a room.
        LobbyActivity lobby = device.waitFor(LobbyActivity.class, 15000);
        ListView rows = lobby.findViewById(R.id.lvPokerRb);
        // The list must hold more than row children so the wanted row exists. The click listener
        // must also be attached, or performItemClick does nothing.
        assertTrue(device.idleUntil(() -> rows.getChildCount() > row && rows.getOnItemClickListener() != null, 15000));
        device.idle(1000);    // the lobby's gift list (this player's owned gifts) arrives too
        // The row index is passed as both the position and the id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        room = device.waitFor(PokerActivity.class, 15000);
        assertTrue(device.idleUntil(() -> !text(R.id.tvDealerName).isEmpty() && !text(R.id.tvMinBet).isEmpty(), 15000));
        return room;
    }

    private PokerActivity room() {
        device.guestLobby();
        return enter(0);
    }

    private String text(int id) {
        return Device.text(room.getWindow().getDecorView(), id);
    }

    /** Taps the view with this content description or text, as the user sees it. */
    private void tap(String label) {
        // The search covers the room's own window only, so a label inside a dialog is not found
        // here.
        View view = find(room.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("nothing labelled " + label);
        }
        view.performClick();
    }

    private static View find(View v, String label) {
        // A view matches when its content description equals the label, or when it is a TextView
        // whose current text does. The search is depth-first, so the first match in layout order
        // wins.
        if (label.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order, and the first non-null result ends the search.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String danmaku() {
        // String.valueOf turns a missing description into the text "null" rather than throwing, so
        // the endsWith checks simply stay false.
        return String.valueOf(room.findViewById(R.id.danmuView).getContentDescription());
    }

    private void say(String line) {
        // "Chat" opens the input field, which must be shown before typing. Sending goes through
        // the editor's send action.
        tap("Chat");
        EditText chat = room.findViewById(R.id.etChatMsg);
        assertTrue(chat.isShown());
        chat.setText(line);
        chat.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest dialog holding this view (the lobby's welcome dialog may show late, over a finishing lobby). */
    private static Dialog dialogWith(int id) {
        // The scan runs from the newest shown dialog back to the oldest and returns the first one
        // holding the id, so a later, unrelated dialog does not hide it.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    /** The gift panel's cell for a gift (0 = Rose, 2 = Cake, ...). */
    private View giftCell(int index) {
        // Each call taps "Gift" again and reads a fresh panel. The wait needs the pager's first
        // grid to hold more than index cells.
        tap("Gift");
        ViewGroup pager = room.findViewById(R.id.vpGift);
        assertTrue(device.idleUntil(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > index, 5000));
        return ((GridView) pager.getChildAt(0)).getChildAt(index);
    }

    /** Buys gifts through the gift panel: pick (the first is shown picked), Send (none owned), preset count, buy, accept. */
    private void buyGifts(int index, String preset) {
        View cell = giftCell(index);
        // Index 0 is not tapped because the first cell already shows as picked when the panel
        // opens.
        if (index > 0) cell.performClick();
        device.idle(100);
        tap("Send");
        if (preset != null) {
            // The preset count is the radio view whose tag equals the preset string, for example
            // "188".
            dialog().findViewById(R.id.radioGroupNum).findViewWithTag(preset).performClick();
            device.idle(100);
        }
        // The buy button opens a warning dialog, so each dialog() call takes whichever dialog is
        // newest at that moment.
        dialog().findViewById(R.id.btnGiftBuy).performClick();
        dialog().findViewById(R.id.btnWarningAccept).performClick();
    }

    @Test
    public void aChatLineComesBackThroughTheRoomMasked() {
        room();
        say("what the shit");
        // The chat line is expected back with the swear word masked as four asterisks, and the
        // input field is hidden once the line is sent.
        assertTrue(device.idleUntil(() -> danmaku().endsWith("what the ****"), 5000));
        assertFalse(room.findViewById(R.id.etChatMsg).isShown());
    }

    @Test
    public void theDanmakuSettingsColourOwnLines() {
        room();
        tap("Danmu");
        ((ViewGroup) dialog().findViewById(R.id.radioGroupNum)).getChildAt(2).performClick();
        dialog().findViewById(R.id.btnResetDanmu).performClick();
        say("red line");
        assertTrue(device.idleUntil(() -> danmaku().endsWith("red line"), 5000));

        // Drawing onto a real bitmap canvas lets ShadowCanvas record each text call. The last one
        // must be the new line with the red paint colour.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        room.findViewById(R.id.danmuView).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        ShadowCanvas.TextHistoryEvent last = drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1);
        assertEquals("red line", last.text);
        assertEquals(room.getResources().getColor(R.color.red), last.paint.getColor());
        tap("Danmu");
        // Reopening the dialog shows the third option still checked, so the choice is kept between
        // openings.
        View third = ((ViewGroup) dialog().findViewById(R.id.radioGroupNum)).getChildAt(2);
        assertTrue(third.findViewById(R.id.ivCheck).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLikeCountsUpForTheRoom() {
        room();
        ViewGroup hearts = room.findViewById(R.id.heart_layout);
        tap("Like");
        // One heart view is added as soon as the button is tapped, before the counter updates to
        // "Like 1".
        assertEquals(1, hearts.getChildCount());
        assertTrue(device.idleUntil(() -> text(R.id.tvZanNum).equals("Like 1"), 5000));
    }

    @Test
    public void aBoughtGiftIsOwnedAndSendingItShowsItToTheRoom() {
        room();
        // The wallet starts at 1000.00 and is expected at 997.00 after a rose and a heart are
        // bought, 3.00 in all.
        device.idleUntil(() -> text(R.id.tvPokerRbGems).equals("1000.00"), 5000);
        // The room's gift line is expected to carry the nickname twice before "x 1", so the match
        // is built from the owner's nickname.
        String name = CustomerModel.getInstance().getOwner().mNickName;
        // The panel opens with its first gift (a rose, id 1) shown selected: Send buys it, then sends it, untapped.
        buyGifts(0, null);
        // An owned gift shows its count badge. After the single owned gift is sent, the badge is
        // expected to be gone again.
        assertTrue(device.idleUntil(() -> giftCell(0).findViewById(R.id.rlGiftNum).getVisibility() == View.VISIBLE, 5000));
        giftCell(0);
        device.idle(100);
        tap("Send");
        // With a gift owned, Send opens SendGiftDialog, and its buy button here sends the owned
        // gift.
        assertTrue(dialog() instanceof SendGiftDialog);
        dialog().findViewById(R.id.btnGiftBuy).performClick();
        assertTrue(device.idleUntil(() -> danmaku().contains(name + name + "x 1"), 5000));
        assertTrue(device.idleUntil(() -> giftCell(0).findViewById(R.id.rlGiftNum).getVisibility() == View.GONE, 5000));

        // A tapped gift (a heart, id 2), chosen across the panel's refills: bought, owned, sent, and the room sees it.
        buyGifts(1, null);
        assertTrue(device.idleUntil(() -> giftCell(1).findViewById(R.id.rlGiftNum).getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", ((TextView) giftCell(1).findViewById(R.id.tvGiftNum)).getText().toString());
        giftCell(1);
        device.idle(100);
        tap("Send");
        // mGiftId 2 confirms that the second cell, the heart, was the gift picked across the
        // panel's refills.
        assertEquals(2, ((SendGiftDialog) dialog()).mGiftId);
        dialog().findViewById(R.id.btnGiftBuy).performClick();
        // Splitting with limit -1 gives one more piece than there are matches, so a length of 3
        // means the gift line now appears twice, once for each gift sent.
        assertTrue(device.idleUntil(() -> danmaku().split(name + name + "x 1", -1).length == 3, 5000));
        assertTrue(device.idleUntil(() -> giftCell(1).findViewById(R.id.rlGiftNum).getVisibility() == View.GONE, 5000));
        device.idleUntil(() -> text(R.id.tvPokerRbGems).equals("997.00"), 3000);
        assertEquals("997.00", text(R.id.tvPokerRbGems));
    }

    @Test
    public void aShortWalletOpensTheReloadPromptForBetsAndGifts() {
        // Six-second rounds let the bet below meet a fresh betting phase within the 10 s waits.
        backend.roundMillis = 6000;
        room();
        buyGifts(2, "188");    // 188 cakes at 5.00: 60.00 left
        device.idle(500);
        buyGifts(5, null);     // a castle at 50.00: 10.00 left
        device.idle(500);

        ((EditText) room.findViewById(R.id.etPokerRbBet)).setText("11");
        // With 10.00 left, the 11 stake is more than the wallet holds. The first tap opens the
        // game tip; after it is accepted, the repeat tap is expected to be refused with
        // con_Amount_not.
        device.idleUntil(() -> !room.findViewById(R.id.rlPokerAnteRed).isEnabled(), 10000);
        assertTrue(device.idleUntil(() -> room.findViewById(R.id.rlPokerAnteRed).isEnabled(), 10000));
        Device.tap(room, R.id.rlPokerAnteRed);
        dialog().findViewById(R.id.btnGameTipAccept).performClick();
        Device.tap(room, R.id.rlPokerAnteRed);
        assertTrue(device.idleUntil(() -> Device.showsText(dialog().getWindow().getDecorView(),
                room.getString(R.string.con_Amount_not)), 5000));
        dialog().dismiss();

        buyGifts(4, null);     // a sports car at 20.00: short
        // The gift path refuses with a "too low" dialog, and its OK button is expected to open
        // ReloadActivity.
        assertTrue(device.idleUntil(() -> Device.showsText(dialog().getWindow().getDecorView(), "too low"), 5000));
        dialog().findViewById(R.id.btnDialogOk).performClick();
        device.waitFor(ReloadActivity.class, 5000);
    }

    @Test
    public void aGiftBoughtWithoutTheServerSaysSoAndCanBeTriedAgain() {
        room();
        // The server is cut off only after the room is entered, so only the purchase meets the
        // failure.
        Device.serverUnreachable();
        buyGifts(0, null);
        Dialog confirm = dialogWith(R.id.btnWarningAccept);
        String error = room.getString(R.string.com_fun_server_failure);
        assertTrue(device.idleUntil(() -> Device.showsText(dialog().getWindow().getDecorView(), error), 15000));
        // After the failure, the confirm dialog stays open with its accept button clickable, so
        // the purchase can be tried again.
        assertTrue(confirm.isShowing());
        assertTrue(confirm.findViewById(R.id.btnWarningAccept).isClickable());
    }

    @Test
    public void followingTheDealerActsOnEachRoomsOwnState() {
        room();
        // The three taps go follow, unfollow, follow. Each one waits for the button text to change
        // before the next tap.
        Device.tap(room, R.id.btnFollow);
        assertTrue(device.idleUntil(() -> text(R.id.btnFollow).equals(room.getString(R.string.con_follow_unfollow)), 5000));
        Device.tap(room, R.id.btnFollow);
        assertTrue(device.idleUntil(() -> text(R.id.btnFollow).equals(room.getString(R.string.con_follow)), 5000));
        Device.tap(room, R.id.btnFollow);
        assertTrue(device.idleUntil(() -> text(R.id.btnFollow).equals(room.getString(R.string.con_follow_unfollow)), 5000));

        tap("Home");
        // Home asks for confirmation, and OK returns to the lobby, where row 1 holds the second
        // room.
        dialog().findViewById(R.id.btnDialogOk).performClick();
        enter(1);
        assertEquals("Bella", text(R.id.tvDealerName));
        // The second room's dealer starts unfollowed although the first room was left followed, so
        // follow state belongs to each room.
        assertEquals(room.getString(R.string.con_follow), text(R.id.btnFollow));
        Device.tap(room, R.id.btnFollow);
        assertTrue(device.idleUntil(() -> text(R.id.btnFollow).equals(room.getString(R.string.con_follow_unfollow)), 5000));
    }

    private static long queryThreads() {
        // Counts the live threads in the JVM named "query". The leaving test compares this count
        // before and after rooms are left.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("query")).count();
    }

    @Test
    public void leavingTheRoomGoesBackToTheLobby() {
        room();
        // The baseline is taken inside the room, so it includes whatever "query" threads this room
        // runs.
        long threads = queryThreads();
        tap("Home");
        // The first exit is expected to show com_newpalyer_exit. Each exit in the loop below is
        // expected to show con_exit_game_poker.
        assertTrue(Device.showsText(dialog().getWindow().getDecorView(), room.getString(R.string.com_newpalyer_exit)));
        dialog().findViewById(R.id.btnDialogOk).performClick();
        LobbyActivity lobby = device.waitFor(LobbyActivity.class, 5000);
        assertTrue(room.isFinishing());
        ListView rows = lobby.findViewById(R.id.lvPokerRb);
        assertTrue(device.idleUntil(() -> rows.getChildCount() > 0
                && Device.text(rows.getChildAt(0), R.id.tvPokerRbDealerWatching).equals("0"), 10000));
        // Leaving is not being removed: no removal notice, however often a player leaves and enters.
        for (int i = 0; i < 10; i++) {
            // Alternates between rows 0 and 1, ten entries and exits in all.
            enter(i % 2);
            tap("Home");
            assertTrue(Device.showsText(dialog().getWindow().getDecorView(), room.getString(R.string.con_exit_game_poker)));
            dialog().findViewById(R.id.btnDialogOk).performClick();
        }
        enter(0);
        // None of the broadcasts sent during the test may carry CMD_CUSTOMER_LEAVE, and the room
        // entered last must stay open.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(BroadcastInfo.CMD_CUSTOMER_LEAVE, sent.getAction());
        }
        assertFalse(room.isFinishing());
        // the rooms left have ended their danmu threads
        assertTrue(device.idleUntil(() -> queryThreads() == threads, 5000));
    }

    @Test
    public void signingInToTheRoomElsewhereRemovesThisDevice() throws Exception {
        room();
        CustomerModel.CustomerData me = CustomerModel.getInstance().getOwner();
        // A second WebSocket client connects to the backend's port, standing in for this player on
        // another device.
        WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.1:" + backend.wsPort)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                // It answers only a message containing that fragment, sending this player's cid
                // and session id for room 1.
                if (message.contains("\"cmd\":1}")) {
                    send("{\"cmd\":2,\"cid\":" + me.mId + ",\"roomId\":1,\"roomType\":2,\"language\":2,\"sessionId\":\"" + me.mSessionId + "\"}");
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // connectBlocking waits for the handshake to finish, so the exchange is under way before
        // the dialog wait starts.
        other.connectBlocking();
        try {
            assertTrue(device.idleUntil(() -> dialog() != null && dialog().isShowing()
                    && Device.showsText(dialog().getWindow().getDecorView(), room.getString(R.string.mobile_leave)), 10000));
            dialog().findViewById(R.id.btnDialogOk).performClick();
            device.idle(200);
            assertTrue(room.isFinishing());
        } finally {
            // Closing in finally ends the second connection even when an assertion fails.
            other.closeBlocking();
        }
    }

    @Test
    public void theTrainingRoomGuideStepsThroughToItsEnd() {
        room();
        // The guide is found by its image because a later dialog may be newest. Two taps keep it
        // showing, and the third closes it.
        Dialog guide = dialogWith(R.id.ivNoviceGuide);
        assertTrue(guide.isShowing());
        View image = guide.findViewById(R.id.ivNoviceGuide);
        image.performClick();
        image.performClick();
        assertTrue(guide.isShowing());
        image.performClick();
        device.idle(200);
        assertFalse(guide.isShowing());
    }

    @Test
    public void aDroppedConnectionIsNoticedAndRestored() {
        room();
        backend.dropSockets();
        // the app retries 5 s after the drop; the main looper's clock only moves when told
        assertTrue(device.idleUntil(() -> {
            // Each poll moves the paused main looper on by 500 ms, so the retry comes due after
            // about ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return danmaku().contains(room.getString(R.string.mobile_fun_disconnect));
        }, 10000));
        // The reconnect notice must be the newest danmaku line, and chat must go through again
        // after it.
        assertTrue(device.idleUntil(() -> danmaku().endsWith(room.getString(R.string.mobile_fun_open)), 10000));
        say("still here");
        assertTrue(device.idleUntil(() -> danmaku().endsWith("still here"), 5000));
    }

    @Test
    public void theScreenTurningOffLeavesTheVideoAndTurningOnRejoins() {
        room();
        GridVideoViewContainer grid = room.findViewById(R.id.grid_video_view_container);
        assertTrue(device.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 5000));
        // The current SurfaceView is kept so the rejoin can be detected as a different instance.
        SurfaceView before = grid.getItem(0).mView;

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.idle(300);
        // Screen off is expected to leave the video channel, so the engine config's channel is
        // null.
        assertNull(AGApplication.getInstance().getWorkerThread().getEngineConfig().mChannel);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(device.idleUntil(() -> grid.getItem(0).mView != before, 5000));
        // Screen on rejoins "room_1" with a new video view, and the video prompt stays hidden.
        assertEquals("room_1", AGApplication.getInstance().getWorkerThread().getEngineConfig().mChannel);
        assertFalse(room.findViewById(R.id.rlVideoPrompt).isShown());
    }
}
