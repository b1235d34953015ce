/*
 * Robolectric tests for the way from StartActivity through LoginActivity into the lobby with each
 * login button, against the backend that setUp prepares before building the Device. loginScreen
 * starts the launcher and waits for the login screen, and lobbyName waits for the lobby and reads
 * the player's name, whose prefix shows which login was used. Further tests cover a server that
 * cannot be reached and a stored session the server no longer accepts.
 */
package live.alice.red.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import live.alice.red.Device;
import live.alice.red.R;
import live.alice.red.Settings.SystemUtil;
import live.alice.red.ui.activity.LobbyActivity;
import live.alice.red.ui.activity.LoginActivity;
import live.alice.red.ui.activity.StartActivity;
import live.alice.red.utils.QPlayer;
import live.alice.red.wxapi.WXEntryActivity;

/** J2, J3, J4 and a login reply without a session: from the launcher's start to the lobby. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Rebuilt by setUp for each test.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        Device.backend();
        device = new Device();
    }

    private LoginActivity loginScreen() {
        device.start(StartActivity.class);
        return device.waitFor(LoginActivity.class, 15000);
    }

    private String lobbyName() {
        LobbyActivity lobby = device.waitFor(LobbyActivity.class, 15000);
        return Device.text(lobby.getWindow().getDecorView(), R.id.tvLobbyName);
    }

    @Test
    public void guestLoginOpensTheLobbyAndFetchesTheCart() {
        // The cart fetch replaces the list object, so a reference different from this one shows
        // that the fetch happened.
        ArrayList<?> before = QPlayer.getInstance().cartList;
        Device.tap(loginScreen(), R.id.ivLoginGuest);

        assertTrue(lobbyName().startsWith("Guest"));
        assertTrue(device.idleUntil(() -> QPlayer.getInstance().cartList != before, 15000));
    }

    @Test
    public void weChatLoginGoesThroughWeChatToTheLobby() {
        LoginActivity login = loginScreen();
        // The WeChat button must be visible before it is tapped.
        assertTrue(login.findViewById(R.id.ivLoginWeichat).isShown());
        Device.tap(login, R.id.ivLoginWeichat);

        assertTrue(lobbyName().startsWith("WeChat"));
        // The started log must include WXEntryActivity, which shows the login went through the
        // WeChat callback screen.
        assertTrue(device.started.stream().anyMatch(c -> c.get() instanceof WXEntryActivity));
    }

    @Test
    public void facebookLoginShowsTheSpinnerAndOpensTheLobby() {
        LoginActivity login = loginScreen();
        Device.tap(login, R.id.ivLoginFackBook);
        // Checked straight after the tap, before any answer: the spinner is up and the button no
        // longer takes clicks.
        assertTrue(login.findViewById(R.id.item_loading_image).isShown());
        assertFalse(login.findViewById(R.id.ivLoginFackBook).isClickable());

        assertTrue(lobbyName().startsWith("Facebook"));
    }

    @Test
    public void aGuestOrWeChatLoginThatCannotReachTheServerSaysSo() {
        LoginActivity login = loginScreen();
        // The server is made unreachable only after the login screen is up, so only the login
        // requests fail.
        Device.serverUnreachable();
        String error = login.getString(R.string.com_pop_sys_connecting_err);
        for (int button : new int[] {R.id.ivLoginGuest, R.id.ivLoginWeichat}) {
            Device.tap(login, button);
            // Requiring a dialog that is still showing keeps this wait from passing on the dialog
            // dismissed in the previous round of the loop.
            assertTrue(device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Device.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error), 15000));
            ShadowDialog.getLatestDialog().dismiss();
            // A failed login leaves the user on the login screen.
            assertTrue(device.top() instanceof LoginActivity);
        }
    }

    /** The server no longer knows the stored session: login screen; the device's token keeps its customer. */
    @Test
    public void anEmptySessionIdLeavesTheLoginScreenAndTheSameTokenIsTheSameCustomer() {
        Device.tap(loginScreen(), R.id.ivLoginGuest);
        String name = lobbyName();
        // A session the server does not know is stored in place of the real one, and commit writes
        // it before the next start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(SystemUtil.USERINFO, Context.MODE_PRIVATE)
                .edit().putString(SystemUtil.SESSIONID, "expired").commit();

        // The next start lands on the login screen again, and a second guest login must bring back
        // the same name.
        Device.tap(loginScreen(), R.id.ivLoginGuest);
        assertEquals(name, lobbyName());
    }
}
