/*
 * Robolectric tests that take a new guest from the launcher into the lobby through the Device
 * helper and check what the lobby shows and does: the room list and player header,
 * pull-to-refresh, an offline room, the wallet, the welcome dialog, the language switch, the
 * drawer's help dialogs, logout and the back key. setUp prepares the backend and a fresh Device
 * before each test, and every test begins with lobby(), which fails early unless the room list
 * gets its adapter. The private helpers either move the main looper's clock forward (waitUntil,
 * frames) so delayed tasks and animations run, or produce the input a user would give (pull,
 * openFromDrawer, close).
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.Settings.SystemUtil;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.LoginActivity;
import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.ui.activity.StartActivity;
import live.alice.red.ui.dialog.CustomDialog;
import live.alice.red.ui.dialog.WelcomeLuckyDialog;

/** J6-J12: the lobby a new guest reaches from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class LobbyJobsTest {
    /**
     * Rebuilt by setUp for each test, so no Device state such as the started or top activity
     * carries from one test to the next.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        // The backend is prepared before the Device is built, the same order used in the other
        // test classes.
        Device.backend();
        device = new Device();
    }

    /** Start, tap guest, wait for the room list. A new guest's welcome dialog stays up over the lobby. */
    private LobbyActivity lobby() {
        LobbyActivity lobby = device.guestLobby();
        ListView rooms = lobby.findViewById(R.id.lvPokerRb);
        // The list has no adapter until the rooms are loaded; asserting on the wait makes a slow
        // or failed load fail here rather than in a later, less clear assertion.
        assertTrue(device.idleUntil(() -> rooms.getAdapter() != null, 15000));
        return lobby;
    }

    @Test
    public void theLobbyListsTheRoomsAndShowsThePlayer() {
        LobbyActivity lobby = lobby();
        ListView rooms = lobby.findViewById(R.id.lvPokerRb);
        ListAdapter adapter = rooms.getAdapter();
        // The backend answers with four rooms, and the first one's dealer is named Alice.
        assertEquals(4, adapter.getCount());
        // Passing a null convertView inflates a fresh row, so the row can be checked without the
        // ListView having laid out any children.
        View first = adapter.getView(0, null, rooms);
        assertEquals("Alice", Device.text(first, R.id.ivPokerRbDealerName));
        // The loading spinner must be hidden once the rooms are in.
        assertFalse(lobby.findViewById(R.id.item_loading_image).isShown());

        assertTrue(Device.text(lobby.getWindow().getDecorView(), R.id.tvLobbyName).startsWith("Guest"));
        assertTrue(Device.text(lobby.getWindow().getDecorView(), R.id.tvVersion).endsWith("0.6.4"));
        assertFalse(lobby.findViewById(R.id.rlRedCon).isShown());
        ImageView portrait = lobby.findViewById(R.id.ivIcon);
        ImageView blurred = lobby.findViewById(R.id.ivMenuPicturebg);
        // the stand-in serves 64 x 64 images; the blurred copy is an eighth of that
        assertTrue(waitUntil(() -> width(portrait) == 64 && width(blurred) == 8, 15000));

        SwipeRefreshLayout swipe = lobby.findViewById(R.id.mSwipeLayout);
        pull(swipe);
        // A refresh installs a new adapter, so comparing references against the old one shows that
        // a second answer arrived; the count must still be four and the spinner must have stopped.
        assertTrue(waitUntil(() -> rooms.getAdapter() != adapter, 15000));
        assertEquals(4, rooms.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Returns 0 for any drawable that is not a BitmapDrawable, null included (instanceof is false
     * for null), so the waits keep polling until a bitmap is set.
     */
    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** A finger pulls the list down by 1000 px (twice the 400 px the lobby asks for, at the drag rate of 1/2). */
    private static void pull(View layout) {
        // Worked gesture: down at y = 10, ten moves 100 px apart and 16 ms apart up to y = 1010,
        // then up at 200 ms, for 1000 px in total.
        long t = SystemClock.uptimeMillis();
        // The horizontal middle keeps every touch inside the layout.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 100, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 1010, 0));
        // Checking the state right after the up event shows the drag passed the trigger distance
        // before the listener is called by hand.
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // The end of the spinner's slide, which calls the listener, is lost in Robolectric's
        // animation runner, so the listener the layout holds is called here.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void anOfflineRoomIsNotEntered() {
        ListView rooms = lobby().findViewById(R.id.lvPokerRb);
        // The click listener is attached separately from the adapter; without this wait
        // performItemClick could do nothing and the test would pass for the wrong reason.
        assertTrue(device.idleUntil(() -> rooms.getOnItemClickListener() != null, 15000));
        View offline = rooms.getAdapter().getView(3, null, rooms);
        // Row 3 is the offline room, which its hidden live marker shows.
        assertEquals(View.GONE, offline.findViewById(R.id.ivLive).getVisibility());
        rooms.performItemClick(offline, 3, 3);
        // One second is long enough for a started room to come up; the lobby must still be on top.
        device.idle(1000);
        assertTrue(device.top() instanceof LobbyActivity);
    }

    @Test
    public void theLobbyShowsTheWalletBalance() {
        LobbyActivity lobby = lobby();
        // The balance comes from its own request, so the text is polled until it reads 1000.00, a
        // new guest's starting amount.
        assertTrue(device.idleUntil(() -> "1000.00".equals(Device.text(lobby.getWindow().getDecorView(), R.id.tvPokerMoneny)), 15000));
    }

    @Test
    public void aNewPlayerIsWelcomedAndGoesToTheFirstRoom() {
        lobby();
        // The welcome dialog appears some time after the lobby, so the test waits until the latest
        // dialog is of that type.
        assertTrue(device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WelcomeLuckyDialog, 15000));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());

        welcome.findViewById(R.id.btnGoWatch).performClick();
        PokerActivity room = device.waitFor(PokerActivity.class, 15000);
        // This extra idle gives a second room start, if there were one, time to be recorded in
        // started before it is counted.
        device.idle(500);
        // rooms 1 and 2 both welcome new players: only the first is entered
        assertEquals(1, device.started.stream().filter(c -> c.get() instanceof PokerActivity).count());
        // The default of 0 makes a missing id extra fail instead of passing silently.
        assertEquals(1, room.getIntent().getIntExtra("id", 0));
        assertFalse(welcome.isShowing());
    }

    @Test
    public void theLanguageSwitchRestartsTheLobbyInChinese() {
        LobbyActivity lobby = lobby();
        Device.tap(lobby, R.id.llLanguage);
        // A restart shows up as a different LobbyActivity instance on top; the old instance must
        // be finishing.
        assertTrue(device.idleUntil(() -> device.top() != lobby && device.top() instanceof LobbyActivity, 15000));
        LobbyActivity again = (LobbyActivity) device.top();
        assertTrue(lobby.isFinishing());
        // One switch from the default of 0 stores language 1.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences(SystemUtil.USERINFO, Context.MODE_PRIVATE)
                .getInt("language", 0));
        // The version label of the restarted lobby now starts with the Chinese prefix instead of
        // the English one.
        assertTrue(Device.text(again.getWindow().getDecorView(), R.id.tvVersion).startsWith("版本"));
        // the lobby's own labels (Balance, Tutorial) follow the switch, and switch back with it
        assertTrue(Device.showsText(again.getWindow().getDecorView(), "余额") && Device.showsText(again.getWindow().getDecorView(), "教程"));
        // Tapping the switch again returns the lobby to English through another restart.
        Device.tap(again, R.id.llLanguage);
        assertTrue(device.idleUntil(() -> device.top() != again && device.top() instanceof LobbyActivity, 15000));
        LobbyActivity english = (LobbyActivity) device.top();
        assertTrue(Device.showsText(english.getWindow().getDecorView(), "Balance") && Device.showsText(english.getWindow().getDecorView(), "Tutorial"));
        // the restarted lobby loads its rooms and balance; an answer left undelivered at the end of
        // a test would also hold back the same requests in the next test (Volley's queues live on)
        ListView rooms = english.findViewById(R.id.lvPokerRb);
        assertTrue(device.idleUntil(() -> rooms.getAdapter() != null
                && "1000.00".equals(Device.text(english.getWindow().getDecorView(), R.id.tvPokerMoneny)), 15000));
    }

    @Test
    public void eachDrawerHelpEntryOpensItsDialogAndClosingClearsTheHighlight() throws Exception {
        LobbyActivity lobby = lobby();

        // The entry id is used as it is spelled.
        Dialog tutorial = openFromDrawer(lobby, R.id.llTutroial);
        // The tutorial dialog's WebView must have loaded the expected playlist address.
        assertEquals("https://www.youtube.com/embed/videoseries?list=PLvu896ia1K7HDKC_H4oMfbHKfZdFeECO9",
                shadowOf((WebView) tutorial.findViewById(R.id.webviewVideo)).getLastLoadedUrl());
        close(lobby, tutorial, R.id.llTutroial);

        Dialog rules = openFromDrawer(lobby, R.id.llGameplay);
        // Scanner.nextLine reads only up to the first line break, so only the resource's first
        // line is compared with the start of the shown text.
        try (InputStream in = lobby.getResources().openRawResource(R.raw.gameplay)) {
            assertTrue(((TextView) rules.findViewById(R.id.tvGamePlay)).getText().toString()
                    .startsWith(new Scanner(in, "UTF-8").nextLine()));
        }
        close(lobby, rules, R.id.llGameplay);

        Dialog faq = openFromDrawer(lobby, R.id.llFAQ);
        // The FAQ dialog holds eight help rows, and the first problem's text must be among them.
        assertEquals(8, ((LinearLayout) faq.findViewById(R.id.llHelp)).getChildCount());
        assertTrue(Device.showsText(faq.getWindow().getDecorView(), lobby.getString(R.string.con_help_Problem1)));
        close(lobby, faq, R.id.llFAQ);
    }

    private Dialog openFromDrawer(LobbyActivity lobby, int entry) {
        // The menu icon opens the drawer, and the entry is tapped inside it.
        Device.tap(lobby, R.id.ivPokerMenu);
        Device.tap(lobby, entry);
        // The latest dialog is taken to be the one the tapped entry opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While its dialog is open, the tapped entry has a background as its highlight.
        assertNotNull(lobby.findViewById(entry).getBackground());
        return dialog;
    }

    private void close(LobbyActivity lobby, Dialog dialog, int entry) {
        dialog.findViewById(R.id.ivCloseButton).performClick();
        // The highlight is cleared after the close, not at once, so the test waits up to 5 s for
        // the background to become null before checking the dialog.
        assertTrue(device.idleUntil(() -> lobby.findViewById(entry).getBackground() == null, 5000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logOutGoesToTheLoginScreenAndTheNextStartStaysThere() {
        LobbyActivity lobby = lobby();
        Device.tap(lobby, R.id.ivPokerMenu);
        Device.tap(lobby, R.id.llLogout);
        // Logging out opens the login screen and finishes the lobby.
        device.waitFor(LoginActivity.class, 15000);
        assertTrue(lobby.isFinishing());

        // A second start of the launcher must go to the login screen again, not to the lobby.
        device.start(StartActivity.class);
        // Waiting for either screen lets the next assertion say which one came up, instead of
        // ending in a timeout.
        assertTrue(device.idleUntil(() -> device.top() instanceof LoginActivity || device.top() instanceof LobbyActivity, 15000));
        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void backAsksAndOkFinishesEveryActivity() {
        LobbyActivity lobby = lobby();
        DrawerLayout drawer = lobby.findViewById(R.id.drawer_layout);
        Device.tap(lobby, R.id.ivPokerMenu);
        // The drawer slides in only as frames are drawn, so frames must run before it counts as
        // open.
        frames(lobby, 1000);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back only closes the open drawer and shows no exit dialog.
        lobby.onBackPressed();
        frames(lobby, 1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);

        // With the drawer closed, back shows the exit question as a CustomDialog.
        lobby.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomDialog);
        assertTrue(Device.showsText(ask.getWindow().getDecorView(), lobby.getString(R.string.con_exit_game)));
        ask.findViewById(R.id.btnDialogOk).performClick();
        device.idle(200);
        // Once OK is pressed, no activity may be left on top.
        assertNull(device.top());
    }

    /**
     * Idles until cond holds, moving the looper's clock along with real time, so that delayed
     * tasks and Picasso's batched deliveries run.
     */
    private boolean waitUntil(BooleanSupplier cond, long ms) {
        return device.idleUntil(() -> {
            // Each poll moves the clock 10 ms, so a task delayed by 200 ms comes due after about
            // 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return cond.getAsBoolean();
        }, ms);
    }

    /** Draws the window's frames for ms, as the display would, so slides and animations run. */
    private static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1 x 1, because Bitmap.createBitmap rejects a
        // zero width or height, which the decor view can have before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms match a 60 Hz display; 1000 ms gives 63 frames, from t = 0 to t = 992.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
